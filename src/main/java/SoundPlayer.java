import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.ToneControl;

/**
 * Plays sounds on one background thread that polls the volatile request fields every 100 ms. A new
 * request overwrites one not yet started, and a pending tone is played before a pending sequence.
 */
public final class SoundPlayer implements Runnable, PlayerListener {

    // Reference to the parent application.
    private GuitarTrainer trainer;

    // Background thread handling asynchronous audio playback.
    Thread thread;

    // Flag controlling thread execution.
    boolean running;

    // Requested tone note. Zero means no tone pending.
    private volatile int pendingNote;

    // Pending tone sequence data. Null means no sequence pending.
    private volatile byte[] pendingSequence;

    // Duration of the pending tone or sequence in milliseconds.
    private int duration;

    // Counts the requests made, so that the thread clears only a request it has played.
    private int requests;

    // Player instance used for tone sequences.
    private Player player;

    // Whether the device supports the tone sequence content type.
    boolean sequenceSupported = false;

    // Create the sound player and start its background thread.
    public SoundPlayer(GuitarTrainer trainer) {
        // Sequences need the audio/x-tone-seq type; without it, playSequence drops every request.
        String[] types = Manager.getSupportedContentTypes("device");
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals("audio/x-tone-seq")) {
                sequenceSupported = true;
                break;
            }
        }
        this.trainer = trainer;
        running = true;
        duration = 0;
        pendingNote = 0;
        thread = new Thread(this, "Sound Thread");
        thread.start();
    }

    // Play a simple MIDP 2.0 tone, optionally waiting for completion.
    public final synchronized void playTone(int note, int dur, boolean wait) {
        if (!GuitarTrainer.settings.soundOn) {
            return;
        }

        // A note of 0 queues nothing, so a caller that asks to wait blocks until some other
        // request completes.
        pendingNote = note;
        pendingSequence = null;
        duration = dur;
        requests++;

        if (wait) {
            try {
                // wait releases the lock so run can take it, and returns once run calls notifyAll
                // at the end of playback with no request left.
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    // Play a tone sequence, optionally waiting for completion.
    public final synchronized void playSequence(byte[] sequence, int duration, boolean wait) {
        if (!GuitarTrainer.settings.soundOn) {
            return;
        }
        if (!sequenceSupported) {
            return;
        }

        pendingNote = 0;
        // The sequence is copied, so the caller may reuse its array.
        pendingSequence = new byte[sequence.length];
        for (int i = 0; i < sequence.length; i++) {
            pendingSequence[i] = sequence[i];
        }
        this.duration = duration;
        requests++;

        if (wait) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    // Close the tone player after playback finishes.
    public final void playerUpdate(Player p, String event, Object eventData) {
        if (event == PlayerListener.END_OF_MEDIA
                || event == PlayerListener.STOPPED) {
            p.close();
        }
    }

    // Background loop that processes pending tone requests.
    public final void run() {
        try {
            // Loop until stopped
            while (running) {
                if (pendingNote != 0) {
                    //MIDP 2.0 tone
                    int request;
                    int note;
                    synchronized (this) {
                        request = requests;
                        note = pendingNote;
                    }
                    try {
                        // Manager.playTone does not block. Sleeping for the tone length plus 100
                        // ms holds back waiting callers until it has sounded. settings.volume runs
                        // from 0 to 100.
                        Manager.playTone(note, duration, GuitarTrainer.settings.volume);
                        Thread.sleep(duration + 100);
                    } catch (MediaException ex) {
                    }
                    // A request made meanwhile stays for the next pass, and its callers wait on.
                    synchronized (this) {
                        if (requests == request) {
                            pendingNote = 0;
                            notifyAll();
                        }
                    }
                } else if (pendingSequence != null) {
                    // Tone sequence
                    int request;
                    byte[] sequence;
                    // Taken under the lock that playSequence holds while it copies, so it is
                    // complete.
                    synchronized (this) {
                        request = requests;
                        sequence = pendingSequence;
                    }
                    try {
                        player = Manager.createPlayer("device://tone");
                        player.addPlayerListener(this);
                        player.realize();
                        ToneControl tc = (ToneControl) player.getControl("ToneControl");
                        tc.setSequence(sequence);
                        player.start();
                        Thread.sleep(duration + 100);
                    } catch (SecurityException e) {
                        // Nothing plays without permission, but the delay is kept so waiting
                        // callers are released at the usual time.
                        Thread.sleep(duration + 100);
                    } catch (Exception e) {
                        trainer.showError("playSequence", e);
                    }
                    // Unless a request was made meanwhile, it is cleared and waiters are notified
                    // after success or failure alike, so a waiting caller always returns.
                    synchronized (this) {
                        if (requests == request) {
                            pendingSequence = null;
                            notifyAll();
                        }
                    }
                } else {
                    Thread.sleep(100);
                }
            }
        } catch (InterruptedException ex) {
        }
    }
}
