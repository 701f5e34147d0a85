/*
 * Edge treatment that only adds six public float measurements for the bar, all starting at zero.
 */
package bottomappbar;

public final class BottomAppBarState extends com.google.android.material.shape.EdgeTreatment implements Cloneable {
    public float cornerRadius;
    public float margin;
    public float diameter;
    public float verticalOffset;
    public float horizontalOffset;
    public float cornerSize;
}
