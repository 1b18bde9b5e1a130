package com.dorritec.hrvv.fragments;

import com.dorritec.hrvv.R;

/**
 * The housing-fund tab of SocialSecurityActivity: like the social-insurance tab, with the housing-fund centre.
 */
public class AccFundFragment extends InsuranceFragment {

    public AccFundFragment() {
        // Passes its label and the hrvv.prefs.user.cpf key; all behaviour comes from
        // InsuranceFragment.
        super(R.string.social_security_acc_fund_label, "hrvv.prefs.user.cpf");
    }
}
