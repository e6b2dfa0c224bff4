/*
 * An immutable value: all three fields are final, set once by the constructor, with no checks for
 * null title or path.
 */
package unnamed;

/**
 * One page of a downloaded guide: its number, its text (HTML) and the unpacked picture's path.
 */
public final class GuideStep {
    public final int step;
    public final String title;
    public final String imagePath;

    public GuideStep(int step, String title, String imagePath) {
        this.step = step;
        this.title = title;
        this.imagePath = imagePath;
    }
}
