/*
 * Keeps several day logs, serialized as comma-separated pairs of day key and encoded log. parse
 * rebuilds the list, and merge folds each listed log into a stored or passed-in log of the same
 * day, saves it through LogStore and returns today's log.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public final class ActivityLogList {

	public ArrayList<ActivityLog> logs = null;

	// creates an empty list
	public ActivityLogList(){ 
	
		logs = new ArrayList<>(2);
	}

	public ActivityLogList(long day){

		logs = new ArrayList<>(2);
		ActivityLog activityLog = new ActivityLog(day);
		logs.add(activityLog);
	}

	public static ActivityLogList parse(String target){
		final ActivityLogList activityLogList = new ActivityLogList();
		if(TextUtils.isEmpty(target)) return activityLogList;
		final String[] arr = target.split(",");
		// Pairs are read in order; a trailing unpaired element is ignored, and the first
		// undecodable pair stops parsing while the logs before it are kept.
		for(int i = 0; i < arr.length / 2; i++) {
			try {
				final long day = Long.parseLong(arr[i * 2]);
				final ActivityLog log = ActivityLog.decode(arr[i * 2 + 1], day);
				if(log == null) break;
				activityLogList.logs.add(log);
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		return activityLogList;
	}
	
	public final int totalCount(){

		int count = 0;
		for ( ActivityLog log : logs){
			count += log.totalSteps;
		}
		return count;
	}

	// 合并一系列同步日志到磁盘上
	public final ActivityLog merge(Context context, ActivityLog log) {

		final long time = System.currentTimeMillis();
		final long d = DateUtils.dayKeyOf(time);
		ActivityLog current = null;
		for(ActivityLog r1 : logs) {
			ActivityLog r2 = log;
			// The passed-in log absorbs the entry for its own day; other days are merged into the
			// log already saved in LogStore.
			if(r1.dayKey != log.dayKey) {
				r2 = LogStore.getRecord(context, r1.dayKey);
			}
			if(r2 != null) {
				if(r2.dayKey == r1.dayKey) {
					for(int h : r1.hourlyRecords.keySet()) {
						final HourRecord h1 = r1.hourlyRecords.get(h);
						HourRecord h2 = r2.hourlyRecords.get(h);
						if(h2 == null) {r2.hourlyRecords.put(h, h2 = new HourRecord(h));}
						// Steps and cost are added together, not maxed, so merging the same entry
						// twice counts it twice.
						h2.resetAndUpdate(context, h1.steps + h2.steps, (int)(h1.costMs + h2.costMs));
					}
				}
				r1 = r2;
			}
			LogStore.saveRecord(context, r1);
			if(d == r1.dayKey) {
				current = r1;
			}
		}
		// Falls back to the stored log for today, then to a fresh empty log whose day key comes
		// from the current time.
		if(current == null) {
			current = LogStore.getRecord(context, d);
			if(current == null) {
				current = new ActivityLog(time);
			}
		}
		return current;
	}
}
