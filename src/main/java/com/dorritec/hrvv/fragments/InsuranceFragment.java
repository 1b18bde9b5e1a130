package com.dorritec.hrvv.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.core.ConfigurationManager;
import com.dorritec.hrvv.views.AbstractFragment;

/**
 * The social-insurance tab of SocialSecurityActivity: the office of the user's home county, as login and the county
 * picker store it; none shows nothing.
 */
public class InsuranceFragment extends AbstractFragment {

    private final int labelResId;
    private final String prefsKey;

    public InsuranceFragment() {
        this(R.string.social_security_insurance_label, "hrvv.prefs.socialSecurity");
    }

    InsuranceFragment(int labelResId, String prefsKey) {
        super(R.layout.fragment_social_security);
        this.labelResId = labelResId;
        this.prefsKey = prefsKey;
    }

    @Override
    protected void initComponents(View rootView) {
        TextView textLabel = findView(rootView, R.id.fragment_social_security_text_label);
        TextView textAddress = findView(rootView, R.id.fragment_social_security_text_address);
        String address = ConfigurationManager.instance().getString(prefsKey);
        textLabel.setText(labelResId);
        textAddress.setText(TextUtils.isEmpty(address) ? "" : address);
    }
}
