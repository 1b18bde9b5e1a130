package com.dorritec.hrvv.activities;

/**
 * The older company tab, TabMainActivity's first tab: the feed of the followed companies'
 * news, notices and policies, as TabSubCompanyActivity shows it.
 */
public class CompanyActivity extends TabSubCompanyActivity {
}
