/*
 * Runnable that runs AudioRecorder.recordLoop on the record thread.
 */
package app.recognize.record;

class RecordTask implements Runnable {
    final AudioRecorder owner;

    RecordTask(AudioRecorder recorder) {
        owner = recorder;
    }

    @Override
    public void run() {
        owner.recordLoop();
    }
}
