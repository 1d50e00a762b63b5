/*
 * Plays short beeps: init creates three fixed tones of different pitch, and play picks one by id
 * unless enabled is false.
 */
import com.nokia.mid.sound.Sound;

public class SoundPlayer
{
    /**
     * Static, so the tones created by init are shared by every instance.
     */
    public static Sound beepHigh;
    public static Sound beepMid;
    public static Sound beepLow;
    public boolean enabled = true;
    
    void init(String[] patterns) {
        // each tone is started and stopped once right after creation
        beepHigh = new Sound(1500, 150);
        beepHigh.play(1);
        beepHigh.stop();
        
        beepMid = new Sound(1200, 150);
        beepMid.play(1);
        beepMid.stop();

        beepLow = new Sound(800, 150);
        beepLow.play(1);
        beepLow.stop();
    }

    void play(int id) {
        if(!enabled) return;
        // Id 2 is high, 0 is low, and 1 and 3 are mid; any other id plays nothing.
        switch(id) {
            case 2:
                beepHigh.play(1);
                break;
            case 0:
                beepLow.play(1);
                break;
            case 1:
            case 3:
                beepMid.play(1);
                break;
        }
    }
}
