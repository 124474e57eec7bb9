/*
 * Runnable that runs AudioFileSender.sendAudio on the send thread.
 */
package app.recognize.record;

class SendTask implements Runnable {
    final AudioFileSender owner;

    SendTask(AudioFileSender sender) {
        owner = sender;
    }

    @Override
    public void run() {
        owner.sendAudio();
    }
}
