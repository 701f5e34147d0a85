/*
 * Holds six text views of a legal text block as final fields that a subclass passes in once.
 * Nothing in the class binds values to them.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class LegalTextBinding extends ViewDataBinding {

    /**
     * Readers reach these views through AboutCardBinding's body field once mapBindings has built
     * that include.
     */
    @NonNull
    public final android.widget.TextView aboutCopyRight;
    @NonNull
    public final android.widget.TextView aboutLegalNotice;
    @NonNull
    public final android.widget.TextView aboutLicenseInfo;
    @NonNull
    public final android.widget.TextView aboutPrivacyPolicy;
    @NonNull
    public final android.widget.TextView aboutVersionVal;
    @NonNull
    public final android.widget.TextView aboutWebSite;

    public LegalTextBinding(Object _bindingComponent, View _root
        , android.widget.TextView aboutCopyRight
        , android.widget.TextView aboutLegalNotice
        , android.widget.TextView aboutLicenseInfo
        , android.widget.TextView aboutPrivacyPolicy
        , android.widget.TextView aboutVersionVal
        , android.widget.TextView aboutWebSite
    ) {
        // 0 tracked fields; AboutCardBinding holds this as its body include and links its
        // mContainingBinding.
        super(_bindingComponent, _root, 0);
        // Each view is stored as given, and the fields never change after construction.
        this.aboutCopyRight = aboutCopyRight;
        this.aboutLegalNotice = aboutLegalNotice;
        this.aboutLicenseInfo = aboutLicenseInfo;
        this.aboutPrivacyPolicy = aboutPrivacyPolicy;
        this.aboutVersionVal = aboutVersionVal;
        this.aboutWebSite = aboutWebSite;
    }

}
