/*
 * Holds one day of activity: hourly step records, training sessions and an optional reset stamp,
 * plus totals derived from them. Logs are built from a day key, a JSON array, a Base64 binary
 * blob, or random demo data, and each constructor ends by recomputing both hourly and training
 * totals. Callers change records through addSample, addHourly, addTraining, merge and
 * mergeTrainings, and each of these recomputes the totals it affects. toJson and encode write the
 * same three record kinds that parseJson and decode read back, and merge and mergeTrainings are
 * synchronized against each other.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityLog implements Serializable {

	public int totalSteps, totalSeconds; // 总时间
	// The hours' calorie sum is kept in totalDistance and their distance sum (km) in totalCalories;
	// every reader takes them so.
	public double totalCalories,totalDistance;
	public double averageSpeed;
	public float score;
	/**
	 * timestamp stays -1 unless the JSON constructor sets it; dayKey must match for merge,
	 * mergeTrainings and addSample to accept data; a nonzero resetTime is written out as an extra
	 * stamped record by toJson and encode.
	 */
	public long timestamp = -1,dayKey,resetTime;

	/**
	 * Both maps are keyed by the record's hour field, so two records with the same hour value
	 * replace each other.
	 */
	public HashMap<Integer, HourRecord> hourlyRecords = new HashMap<>();
	public HashMap<Integer, SessionRecord> trainingRecords = new HashMap<>(); 
	/**
	 * Receives each sample passed to addSample, but only while its isRunning reports true.
	 */
	public SessionRecord activeTraining = null;

	public String lastMessage;
	
	private int trainingCount;
	private long latestTraining;

	/**
	 * Only this constructor passes the day through DateUtils.dayKeyOf; the others store the given
	 * day key unchanged.
	 */
	public ActivityLog(long day) {

		dayKey = DateUtils.dayKeyOf(day);
		recomputeTotals();
		recomputeTrainingTotals();
	}

	public ActivityLog(long time, long day, JSONArray list){

		timestamp = time;
		dayKey = day;
		parseJson(list);
		recomputeTotals();
		recomputeTrainingTotals();
	}
	
	/**
	 * Expects an 8-byte CRC32 of all following bytes, then back-to-back records; returns null on a
	 * short input, a checksum mismatch or leftover bytes.
	 */
	public static ActivityLog decode(String target, long day) {

		final byte[] src = Base64.decode(target, 0);
		final ByteBuffer buffer = ByteBuffer.wrap(src);
		if (src == null || src.length < 8) return null;
		// 校验
		final long code = buffer.getLong();
		CRC32 crc32 = new CRC32();
		crc32.update(src, 8, src.length - 8);
		if(code != crc32.getValue()) return null;
		final HashMap<Integer, HourRecord> hourRecords = new HashMap<>(32);
		// HourRecordParser decides each record's kind and length; a null result stops the loop,
		// and the check below then rejects the blob unless every byte was consumed.
		while(buffer.position() < buffer.limit()){
			final HourRecord record = HourRecordParser.parseRecord(buffer);
			if(record == null) break;
			hourRecords.put(record.hour, record);
		}
		if(buffer.position() == buffer.limit()) {
			return new ActivityLog(day, hourRecords);
		}
		return null;
	}

	private ActivityLog(long day, HashMap<Integer, HourRecord> hourRecords) {

		dayKey = day;
		loadRecords(hourRecords);
		recomputeTotals();
		recomputeTrainingTotals();
	}

	public ActivityLog(Context context, long day) {

		dayKey = day;
		generateDefaults(context);
		recomputeTotals();
		recomputeTrainingTotals();
	}

	/**
	 * Sorts decoded records by kind: a stamped record sets resetTime and is removed from the input
	 * map, a session goes to trainingRecords, and any other non-null record goes to hourlyRecords.
	 */
	private void loadRecords(HashMap<Integer, HourRecord> map) {
		
		for (Iterator<Map.Entry<Integer, HourRecord>> it = map.entrySet().iterator(); it.hasNext();) {
			final Map.Entry<Integer, HourRecord> entry = it.next();
			HourRecord record = entry.getValue();
			HashMap map2 = null;
			Integer key = null;
			if(record instanceof StampedHourRecord){
				resetTime = ((StampedHourRecord)entry.getValue()).stamp;
				it.remove();
				continue;
			}
			else if(record instanceof SessionRecord){
				map2 = trainingRecords; key = record.hour; record = (SessionRecord)record;}
			else if(record != null) {map2 = hourlyRecords;key = record.hour;}
			if(map2 != null) map2.put(key, record);
		}
	}

	private void parseJson(JSONArray array){
		
		if (array == null) return;
		try {
			for (int i = 0; i < array.length(); ++i) {
				final JSONObject obj = array.getJSONObject(i);
				// One object of type "trainings" wraps every session under "data"; every other
				// object is read as a single hour record.
				final boolean feature = "trainings".equals(obj.optString("type", ""));
				HourRecord hourRecord = null;
				if(feature){
					final JSONArray list = obj.getJSONArray("data");
					if(list == null) continue;
					// 把每一个training单独反序列化
					try {for (int j = 0; j < list.length(); j++) {
						final JSONObject node = list.getJSONObject(j);
						final int index = node.optInt("t_index");
						// Nodes whose t_index lies between -99 and 99 are skipped; only larger
						// magnitudes become sessions.
						final SessionRecord record = index < 100 && index > -100 ? null : SessionRecord.fromJson(node);
						if (record == null) continue;
						trainingRecords.put(record.hour, record);
					}} catch (JSONException e){e.printStackTrace();}
				}else{
					// hour -10 marks the reset-stamp record written by toJson; other negative
					// hours are dropped.
					final int h = obj.optInt("hour", -1);
					if(h >= 0) hourRecord = new HourRecord(obj);
					else if(h == -10) hourRecord = StampedHourRecord.fromJson(obj);
					// 解析
					if(hourRecord != null){
						if(hourRecord.hour >= 0) hourlyRecords.put(hourRecord.hour, hourRecord);
						else if(hourRecord instanceof StampedHourRecord) this.resetTime = ((StampedHourRecord)hourRecord).stamp;
					}
				}
			}}catch(JSONException e){
			e.printStackTrace();
		}
	}

	// 用随机数据填充一整天
	private void generateDefaults(Context context) {
		 
		hourlyRecords.clear();
		SeededRandom random = SeededRandom.getInstance();
		int aims = 24;
		for(int i = 0; i < aims; i++) {
			int s = random.nextIndex(8);
			int a = random.nextIndex(10) + 1;
			HourRecord record = new HourRecord(i);
			// The bound shrinks as s grows and grows with a; with s = 2 and a = 5 the cost bound
			// is (360 / 4) * 5 = 450 and the step bound (500 / 4) * 5 = 625.
			int cost = random.nextIndex((360 / (1 << s)) * a);
			int steps = random.nextIndex((500 / (1 << s)) * a);
			// 假设步长是0.8m
			float v = 0.8f * steps;
			final float v1 = cost * 2.5f;
			final float v2 = cost * 0.4f;
			// Keeps the 0.8 m-per-step distance between 0.4 and 2.5 times cost: cost 100 with 400
			// steps gives 320 > 250, so steps become 312.
			if(v > v1) steps = (int)(v1 / 0.8f);
			else if(v < v2) cost = (int)(v / 0.4f);
			record.updateMetrics(context, steps, cost * 1000);
			hourlyRecords.put(i, record);
		}
		// 模拟训练
		long time = DateUtils.fromDayKey(dayKey).getTimeInMillis();
		// 86,400,000 ms, still within int range before the widening to long.
		long window = 24 * 3600 * 1000;
		long finish = time + window;
		while(time < finish) {
			int d = random.nextIndex(10800);
			int s = random.nextIndex(8);
			int a = random.nextIndex(10) + 1;
			// Only draws with s at most 2 and a at least 7 create a session; otherwise the gap of
			// d seconds is skipped.
			if(s > 2 || a < 7) {time += d * 1000; continue;}
			SessionRecord record = new SessionRecord(time);
			// Bounds scale with the session length d in seconds, so longer sessions can hold more
			// steps and cost.
			int cost = random.nextIndex(d / 10 / (1 << s) * a);
			int steps = random.nextIndex(d * 50 / 360 / (1 << s) * a);
			// 假设步长是0.8m
			float v = 0.8f * steps;
			final float v1 = cost * 2.5f;
			final float v2 = cost * 0.4f;
			if(v > v1) steps = (int)(v1 / 0.8f);
			else if(v < v2) cost = (int)(v / 0.4f);
			record.updateMetrics(context, steps, cost * 1000);
			record.setEndTime(time + d * 1000);
			record.realCost = record.endTime - record.startTime;
			trainingRecords.put(record.hour, record);
			time += d * 1000;
		}
	}

	/**
	 * Rebuilds every hourly total from scratch, so it must run after any change to hourlyRecords.
	 */
	private void recomputeTotals() {

		sumHourlySteps();
		sumHourlySeconds();
		sumHourlyDistance();
		sumHourlyCalories();
		computeAverageSpeed();
	}

	private void recomputeTrainingTotals() {

		sumTrainingCounts();
		findLatestTraining();
	}

	private void sumHourlySteps(){
		
		totalSteps = 0;
		for (int h : hourlyRecords.keySet()){
			totalSteps += hourlyRecords.get(h).steps;
		}
	}

	private void sumHourlySeconds(){
		
		totalSeconds = 0;
		for (int h : hourlyRecords.keySet()){
			totalSeconds += hourlyRecords.get(h).costMs / 1000;
		}
	}

	private void sumHourlyDistance(){
		
		totalDistance = 0;
		for (int h : hourlyRecords.keySet()){
			totalDistance += hourlyRecords.get(h).calories;
		}
	}

	private void sumHourlyCalories(){
		
		totalCalories = 0;
		for (int h : hourlyRecords.keySet()){
			totalCalories += hourlyRecords.get(h).distance;
		}
	}

	private void computeAverageSpeed(){

		double d = 0d;
		long costMs = 0;
		for (int h : hourlyRecords.keySet()) {
			d += hourlyRecords.get(h).distance;
			costMs += hourlyRecords.get(h).costMs;
		}
		// Cost is in milliseconds, so 1,800,000 ms is 0.5 h, and a distance sum of 3 gives a speed
		// of 6; zero recorded time yields 0 rather than dividing by zero.
		float hours = costMs / 3600000f;
		averageSpeed = hours == 0 ? 0 : d / hours;
	}
	
	private void sumTrainingCounts() {
		
		trainingCount = 0;
		for (int index : trainingRecords.keySet()){
			trainingCount += trainingRecords.get(index).steps;
		}
	}
	
	private void findLatestTraining() {
		
		latestTraining = 0;
		for (int index : trainingRecords.keySet()) {
			long stamp = trainingRecords.get(index).stamp;
			if(stamp > latestTraining) latestTraining = stamp;
		}
	}

	// 序列化为JSON数组字符串
	public final String toJson(){

		// Output order is all hour records, then one "trainings" wrapper if any sessions exist,
		// then the reset stamp if nonzero, which is the layout parseJson reads.
		JSONArray jsonArray = new JSONArray();
		for(int h : hourlyRecords.keySet()) {
			jsonArray.put(hourlyRecords.get(h).toJson());
		}
		JSONArray innerArray = new JSONArray();
		for (int h : trainingRecords.keySet()) {
			innerArray.put(trainingRecords.get(h).toJson());
		}
		if(innerArray.length() > 0){
			JSONObject object = new JSONObject();
			try {
				object.put("type", "trainings");
				object.put("data", innerArray);
				jsonArray.put(object);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		if(resetTime != 0) jsonArray.put(new StampedHourRecord(resetTime).toJson());
		return jsonArray.toString();
	}

	// 重新计算所有记录，然后重新计算总计
	public final void refreshAll(Context context) {

		// Each record recomputes its own metrics with the context first; the day totals are only
		// valid after that.
		for (int h : hourlyRecords.keySet()){
			final HourRecord record = hourlyRecords.get(h);
			record.refreshMetrics(context);
		}
		for (int h : trainingRecords.keySet()) {
			final SessionRecord record = trainingRecords.get(h);
			record.refreshMetrics(context);
		}
		recomputeTotals();
		recomputeTrainingTotals();
	}

	public final void addHourly(Context context, int hour, int steps){

		HourRecord record = hourlyRecords.get(hour);
		if (record == null){
			record = new HourRecord(hour);
			hourlyRecords.put(hour, record);
		}
		// Cost is 600 ms per step, so 100 steps give 60,000 ms; training totals are left
		// untouched.
		record.resetAndUpdate(context, steps, steps * 600);
		recomputeTotals();
	}
	
	public final void addTraining(Context context, long time, int steps){

		SessionRecord record = new SessionRecord(time);
		// The session spans 600 ms per step from time, and realCost is that same span read back
		// from the record.
		int realCost = steps * 600;
		record.updateMetrics(context, steps, realCost);
		record.setEndTime(time + realCost);
		record.realCost = record.endTime - record.startTime;
		trainingRecords.put(record.hour, record);
		recomputeTrainingTotals();
	}

	// 添加一个新纪录
	public final boolean addSample(Context context, long time, int steps, int realCost) {

		// 获取当前的特定时
		if(DateUtils.dayKeyOf(time) != dayKey) return false;
		// Samples from other days have already been rejected here; a missing hour record is
		// created on demand.
		int hour = DateUtils.hourOf(time);
		HourRecord record = hourlyRecords.get(hour);
		if(record == null) {
			record = new HourRecord(hour);
			hourlyRecords.put(hour, record);
		}
		lastMessage = record.updateMetrics(context, steps, realCost);
		// 正在进行状态
		if(activeTraining != null && activeTraining.isRunning()){
			activeTraining.updateMetrics(context, steps, realCost);
		}
		recomputeTotals();
		recomputeTrainingTotals();
		return true;
	}
	
	// 将另一份日志的小时记录合并到本地
	public final synchronized boolean merge(ActivityLog log)
	{
		// Only the hour records are merged; sessions are left to mergeTrainings.
		if(log == null || dayKey != log.dayKey) return false;
		boolean changed = false;
		// A newer remote reset wipes the local hours and adopts the remote stamp, so the copy loop
		// below then runs against an empty map.
		if(resetTime < log.resetTime) {
			// 如果远程log指示日志已经被重置，那么应该重置本地log
			hourlyRecords.clear();
			resetTime = log.resetTime;
			changed = true;
		}
		// If the local reset is newer, nothing is taken; with equal stamps a remote hour wins when
		// missing locally or when it has more steps, and is copied, never shared.
		if(resetTime == log.resetTime) {
			for(int h : log.hourlyRecords.keySet()) {
				final HourRecord hourRecord2 = log.hourlyRecords.get(h);
				final HourRecord hourRecord1 = hourlyRecords.get(h);
				if(hourRecord1 == null) {hourlyRecords.put(h, hourRecord2.copy());changed = true;}
				else if(hourRecord1.steps < hourRecord2.steps) {changed = true;
					hourlyRecords.put(h, hourRecord2.copy());}
			}
		}
		if(changed) {
			recomputeTotals();
		}
		return changed;
	}


	/**
	 * Writes "hour:steps,seconds;" for each non-empty hour record, then sessions as "[h:m:s]"
	 * built from the key, then the reset stamp; an empty result becomes "empty".
	 */
	public final String toDebugString(){
		
		StringBuilder builder = new StringBuilder(256);
		for (int h : hourlyRecords.keySet()){
			final HourRecord record = hourlyRecords.get(h);
			if(record.steps == 0 && record.costMs == 0) continue;
			builder.append(h).append(":").append(record.steps).append(",").append((int)(record.costMs / 1000)).append(";");
		}
		for (int h : trainingRecords.keySet()) {
			final SessionRecord record = trainingRecords.get(h);
			if(record.steps == 0 && record.costMs == 0) continue;
			// A key of 3,723,000 gives s = 3723, printed as [1:2:3].
			int s = h / 1000;
			int hour = s / 3600;
			int min = (s - hour * 3600) / 60;
			int sec = s - hour * 3600 - min * 60;
			builder.append(String.format(Locale.getDefault(), "[%d:%d:%d]",hour, min, sec)).append(":").append(record.steps).append(",").append((int)(record.costMs / 1000)).append(";");
		}
		if(resetTime != 0) builder.append("reset at ").append(resetTime);
		if(builder.length() == 0) {builder.append("empty");}
		return builder.toString();
	}

	/**
	 * For each session key, a missing local session or one with an older stamp is replaced; with
	 * equal stamps, the one with more steps wins.
	 */
	public final synchronized boolean mergeTrainings(ActivityLog other) {

		if(other == null || dayKey != other.dayKey) return false;
		boolean changed = false;
		for(int h : other.trainingRecords.keySet()) {
			final SessionRecord hourRecord2 = other.trainingRecords.get(h);
			final SessionRecord hourRecord1 = trainingRecords.get(h);
			if(hourRecord1 == null) {trainingRecords.put(h, hourRecord2.copy2());changed = true;}
			else if(hourRecord1.stamp < hourRecord2.stamp) { // thisStamp == other stamp时,看步数
				trainingRecords.put(h, hourRecord2.copy2());
				changed = true;
			}else if(hourRecord1.stamp == hourRecord2.stamp){
				if(hourRecord1.steps < hourRecord2.steps){
					changed = true;
					trainingRecords.put(h, hourRecord2.copy2());
				}
			}
		}
		if(changed) {
			recomputeTrainingTotals();
		}
		return changed;
	}

	/**
	 * Layout is an 8-byte checksum, 32 bytes per hour record and for the reset stamp, and 64 bytes
	 * per session; three hours, a reset and one session give 8 + 4 * 32 + 64 = 200 bytes.
	 */
	public final String encode(){

		int size = hourlyRecords.size();
		final int tSize = trainingRecords.size();
		int index = 8;
		if(resetTime != 0) size += 1;
		final byte[] dest = new byte[index + size * 32 + tSize * 64];
		for(int h : hourlyRecords.keySet()) {
			byte[] temp = hourlyRecords.get(h).toBytes();
			if(temp != null && temp.length == 32){
				System.arraycopy(temp, 0, dest, index, 32);
				index += 32;
			}
		}
		if(resetTime != 0) {
			byte[] temp = new StampedHourRecord(resetTime).toBytes();
			if(temp != null && temp.length == 32){
				System.arraycopy(temp, 0, dest, index, 32);
				index += 32;
			}
		}
		for(int h : trainingRecords.keySet()){
			byte[] temp = trainingRecords.get(h).toBytes();
			if(temp != null && temp.length == 64){
				System.arraycopy(temp, 0, dest, index, 64);
				index += 64;
			}
		}
		// Any record whose bytes had the wrong length leaves index short of the buffer end, and
		// then null is returned instead of a partial blob.
		if(index == dest.length) {
			final CRC32 crc32 = new CRC32();
			crc32.update(dest, 8, dest.length - 8);
			final long code = crc32.getValue();
			final ByteBuffer buffer = ByteBuffer.wrap(dest);
			// Writes the checksum into the reserved first 8 bytes, in the byte order that decode's
			// getLong reads back.
			buffer.putLong(code);
			return Base64.encodeToString(dest, 0);
		}
		return null;
	}
}
