/*
 * Base binding for a card layout that holds the card view and two nested bindings supplied by a
 * subclass; the 2 passed to the superclass reserves two observed local field slots.
 */
package app.binding;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

public abstract class CardBindingBase extends ViewDataBinding {
	
	// views
	public final CardHeaderBinding body;
	public final CardView card;
	public final AboutHeaderBaseBinding footerSection;
	
	public CardBindingBase(Object _bindingComponent, View _root
		, CardHeaderBinding body
		, CardView card
		, AboutHeaderBaseBinding footerSection
		) {
		super(_bindingComponent, _root, 2);
		this.body = body;
		this.card = card;
		this.footerSection = footerSection;
	}
	
}
