/*
 * Turns a hardware step-counter reading into a step count for the CounterService. It compares the
 * reading, the realtime and the wall-clock time with the values the service saved last time, and
 * decides whether the difference is a plausible segment. It then calibrates the segment through
 * the service and books it on the current day or on the day of the last save. The method returns
 * -1 for a dropped reading and -2 when calibration rejects the sample; otherwise it returns the
 * counted steps, and 0 when only the baseline moves.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import evveto.runningapp.runningtracker.service.CounterService;

public final class StepProcessor {
    /**
     * Optional duration override in ms for the next accepted segment. Any positive value is used
     * at most once and then reset to -1.
     */
    public long lastMaxStep = -1L;

    public final int processStep(final StepCounter.StepTally tally, final CounterService service) {
        final long elapsedS1 = SystemClock.elapsedRealtime();
        final long elapsedS2 = System.currentTimeMillis();
        final long day1 = DateUtils.dayKeyOf(elapsedS2);
        long elapsedT1 = service.hardSaveTime;
        final long elapsedT2 = service.hardSaveDateTime;
        int hardSaveStep = service.hardSaveStep;
        final long day2 = DateUtils.dayKeyOf(elapsedT2);

        Log.d("TEST", "step " + tally.lastType + ", last " + hardSaveStep + ", ms " + tally.total + ", e now " + elapsedS1 + ", e saved " + elapsedT1 + ", t now " + elapsedS2 + ", t save " + elapsedT2 + ", max " + lastMaxStep);
        service.appendLog("step " + tally.lastType + ", last " + hardSaveStep + ", ms " + tally.total + ", e now " + elapsedS1 + ", e saved " + elapsedT1 + ", t now " + elapsedS2 + ", t save " + elapsedT2 + ", max " + lastMaxStep);
        // Long.MAX_VALUE in hardSaveTime marks a service with no baseline yet; such a reading only
        // sets the baseline.
        boolean newSession = elapsedT1 == Long.MAX_VALUE;
        boolean segmentOK;
        int rawCount;

        // Unless both realtime and the counter have risen since the last save, the reading is
        // checked before it is used.
        if (elapsedS1 <= elapsedT1 || tally.lastType <= hardSaveStep) {
            if (tally.count < 0) {
                service.appendLog("drop " + tally.count);
                return -1;
            }

            // An unchanged counter value, or a fresh service, yields 0 steps.
            boolean isIntermediate = tally.lastType != hardSaveStep && !newSession;
            if (isIntermediate) {
                // the counter went backwards, so count again from zero
                if (tally.lastType < hardSaveStep) {
                    elapsedT1 = 0L;
                    hardSaveStep = 0;
                }
                int stepDelta = tally.lastType - hardSaveStep;
                int delta = 0;
                // With no measured duration, the wall-clock gap since the last save is used. The
                // segment counts as plausible when steps × 100 is below the gap, i.e. fewer than
                // one step per 100 ms. Example: 500 steps over a 600000 ms gap gives 50000 <
                // 600000, so it is accepted. If that test fails, the time since boot is tried
                // instead.
                if (tally.total <= 0) {
                    if (elapsedT2 < elapsedS2) {
                        tally.total = (int) (elapsedS2 - elapsedT2);
                        delta = stepDelta * 100 < tally.total ? 1 : 0;
                    }

                    if (delta == 0) {
                        tally.total = (int) elapsedS1;
                    }
                }
                segmentOK = delta != 0 || (tally.total > 0 && stepDelta * 100 < tally.total);
            } else {
                segmentOK = false;
            }
        } else {
            segmentOK = true;
        }

        if (segmentOK) {
            rawCount = tally.lastType - hardSaveStep;
            final int durationMs = tally.total;
            // A non-positive tally duration falls back to the realtime gap since the last save.
            long t = durationMs;
            if (durationMs <= 0) {
                t = elapsedS1 - elapsedT1;
            }

            if (lastMaxStep > 0L) {
                // The override applies only when it is longer than 100 ms per step and shorter
                // than the measured time. Above 450000 ms it is capped at count × cacheSaveSpeed.
                if (lastMaxStep > rawCount * 100 && lastMaxStep < t) {
                    if (lastMaxStep > 450000.0) {
                        if (lastMaxStep > tally.count * service.cacheSaveSpeed) {
                            lastMaxStep = (long) (service.cacheSaveSpeed * tally.count);
                        }
                    }
                    t = lastMaxStep;
                }
                lastMaxStep = -1L;
            }

            CounterService.StepSample sample = new CounterService.StepSample(rawCount, t);
            // The service may change both steps and duration. A false result returns -2 and keeps
            // the old baseline, so the same difference is measured again on the next call.
            if (service.calibrateSample(sample, "硬件计步")) {
                final int steps = (int) sample.steps;
                t = sample.durationMs;
                boolean check = true;
                if (service.useSoftCounter && !service.screenOffSoftDone) {
                    // XOR with true negates the result. Steps the screen-off soft counter already
                    // handled are not booked here, and the segment restarts at zero.
                    check = service.processScreenOffSteps(steps) ^ true;
                }

                if (check) {
                    service.appendLog("step " + steps + ", ms " + t);
                    // If the last save was on the same calendar day, or the current record already
                    // belongs to that day, the steps are booked through restartSteps.
                    if (day2 == day1 || service.currentRecord.dayKey == day2) {
                        service.restartSteps(steps, (int) t);
                    } else {
                        // For any gap other than 1 or -1 days, the steps are not stored here but
                        // are still returned.
                        int om = DateUtils.daysBetween(day2, day1);
                        if (om == 1) {
                            // steps belong to the day of the last save
                            ActivityLog oldRecord = LogStore.getRecord(service, day2);
                            if (oldRecord == null) {
                                oldRecord = new ActivityLog(elapsedT2);
                            }
                            oldRecord.addSample(service, elapsedT2, steps, (int) t);
                            LogStore.saveRecord(service, oldRecord);
                        } else if (om == -1) {
                            service.restartSteps(steps, (int) t);
                        }
                    }
                } else {
                    service.restartSteps(0, 0);
                }
                rawCount = steps;
            } else {
                return -2;
            }
        } else {
            rawCount = 0;
        }

        // The baseline is updated only after an accepted or empty segment, so the next call
        // measures from this reading.
        service.hardSaveTime = elapsedS1;
        service.hardSaveDateTime = elapsedS2;
        service.hardSaveStep = tally.lastType;
        return rawCount;
    }
}
