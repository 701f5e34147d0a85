/*
 * Callback handed a FloatingActionButton. It sets the button's horizontal translation to the value
 * the bar's E returns for the stored offset, then calls the button's o with a nested callback and
 * true.
 */
package bottomappbar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class BottomAppBarFabTranslator extends FloatingActionButton.a_2 {
    public final BottomAppBar bottomAppBar;
    public final int translationOffset;

    public BottomAppBarFabTranslator(BottomAppBar bar, int offset) {
        super();
        bottomAppBar = bar;
        translationOffset = offset;
    }

    @Override
    public void a(FloatingActionButton fab) {
        float farLeft = bottomAppBar.E(translationOffset);
        fab.setTranslationX(farLeft);
        fab.o(new FloatingActionButton.a_2() {
            @Override
            public final void b() {
                // The nested callback only null-checks the bar.
                bottomAppBar.getClass();
            }
        }, true);
    }
}
