/*
 * Base for an about card binding. It keeps the card view and two nested bindings, one for a legal
 * header and one for legal text, each passed in once by a subclass.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class AboutCardBaseBinding extends ViewDataBinding {

    @NonNull
    public final LegalTextBinding body;
    @NonNull
    public final androidx.cardview.widget.CardView cardView;
    @NonNull
    public final AboutLegalHeaderBaseBinding legalHeader;

    public AboutCardBaseBinding(Object _bindingComponent, View _root
        , LegalTextBinding body
        , androidx.cardview.widget.CardView cardView
        , AboutLegalHeaderBaseBinding legalHeader
    ) {
        // The 2 sizes ViewDataBinding's table of local field listeners at two slots.
        super(_bindingComponent, _root, 2);
        this.body = body;
        this.cardView = cardView;
        this.legalHeader = legalHeader;
    }

}
