package com.selvevo.mobile;

import com.selvevo.mobile.fragments.memberbenefits.MemberBenefitWebViewActivity;

/**
 * The web page screen the app opens with the extra "url": the member-benefit web view, which
 * loads "url" when it is given no member benefit. The extras "requiresUaAuth" and "isPublicPage"
 * that callers add are acted on by nothing in the app.
 */
public class WebViewActivity extends MemberBenefitWebViewActivity {
}
