/*
 * Drives the credit-card screens against the test backend, with member "1" as the user in every
 * screen opened here. The helpers fill the add form, read which card is bound, and open the card
 * list once its data has arrived. Each test then clicks through and checks toasts, started intents
 * and list rows. The bound card is shown apart from the list, and the list holds the member's
 * other cards, so binding or unbinding moves a card between the two.
 */
package com.fenreren.ars.sharedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Credit cards: the menu, adding a card, binding and unbinding (JOBS.md F3). */
public class CreditTest extends BackendTestBase {

	/**
	 * Always sends the same security code, so each case differs only in the card number or quota
	 * it passes.
	 */
	private static void type(AddCreditActivity a, String cardNo, String quota) {
		a.creditcard.setText(cardNo);
		a.money.setText(quota);
		a.safecode.setText("123");
	}

	/**
	 * Null stands for "no card bound": the bound number is read only while its view is visible.
	 */
	private static String bound(BangdingCreditActivity a) {
		return a.creditcard.getVisibility() == View.VISIBLE ? a.creditcard.getText().toString() : null;
	}

	private static BangdingCreditActivity cards() {
		BangdingCreditActivity a = openAs(BangdingCreditActivity.class, "1");
		// Waits for the adapter so that rows are not read before the list has been filled.
		until(() -> a.creditLv.getAdapter() != null);
		return a;
	}

	@Test
	public void menuOpensAddAndBoundCards() {
		CreditActivity a = openAs(CreditActivity.class, "1");
		a.findViewById(R.id.addCreditRl).performClick();
		assertEquals(PKG + "AddCreditActivity", nextStarted().getComponent().getClassName());
		a.findViewById(R.id.yyxykxxBtn).performClick();
		assertEquals(PKG + "BangdingCreditActivity", nextStarted().getComponent().getClassName());
	}

	@Test
	public void cardAddedWithMonthPickerIsListedMasked() {
		AddCreditActivity a = openAs(AddCreditActivity.class, "1");
		type(a, "4111111111111111", "30000");
		a.validatytime.performClick();
		CreditPickerDialog picker = (CreditPickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 7 is August and the field reads "08/27", a
		// two-digit month and a two-digit year.
		picker.updateDate(2027, 7, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "08/27".equals(a.validatytime.getText().toString()));
		a.saveBtn.performClick();
		until(a::isFinishing);
		assertEquals("信用卡信息保存成功！", ShadowToast.getTextOfLatestToast());
		BangdingCreditActivity b = cards();
		// Adding a card leaves the bound card as it was. The new card joins the list, where only
		// the last four digits show: 4111111111111111 becomes ******1111.
		assertEquals("******5678", bound(b));
		assertEquals(2, b.creditLv.getCount());
		assertEquals("******1111", cell(b.creditLv, 1, R.id.creditcard));
	}

	@Test
	public void badCardNumberOrQuotaIsRefused() {
		AddCreditActivity a = openAs(AddCreditActivity.class, "1");
		a.validatytime.setText("08/27");
		// The two numbers differ only in their last digit, and the date and quota are valid, so
		// only the number check can refuse this one.
		type(a, "4111111111111112", "30000");
		a.saveBtn.performClick();
		assertEquals("信用卡卡号填写不正确", ShadowToast.getTextOfLatestToast());
		// The number is checked before the quota. Each case keeps the other fields valid, so the
		// toast names the field at fault.
		type(a, "4111111111111111", "5000");
		a.saveBtn.performClick();
		assertEquals("请输入1万以上的额度", ShadowToast.getTextOfLatestToast());
		type(a, "4111111111111111", "30000000000");
		a.saveBtn.performClick();
		assertEquals("信用卡额度填写不正确", ShadowToast.getTextOfLatestToast());
		// the server refuses a card the member already has
		type(a, "6227000012345678", "30000");
		a.saveBtn.performClick();
		until(() -> "该信用卡已添加".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void bindingAnotherCardUnbindsTheFirst() {
		BangdingCreditActivity a = cards();
		assertEquals("******5678", bound(a));
		assertEquals("******4321", cell(a.creditLv, 0, R.id.creditcard));
		// Clicks the button of a row built straight from the adapter for position 0, the card
		// ending 4321.
		a.creditLv.getAdapter().getView(0, null, a.creditLv).findViewById(R.id.jiechubangdingbtn).performClick();
		// Binding swaps the cards: the chosen card becomes bound and the card bound before goes
		// back to the list.
		until(() -> "******4321".equals(bound(a)));
		assertEquals("******5678", cell(a.creditLv, 0, R.id.creditcard));
	}

	@Test
	public void unbindingTheOnlyBoundCardLeavesNoneBound() {
		BangdingCreditActivity a = cards();
		a.bangdingbtn.performClick();
		until(() -> "信用卡信息更新成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Both the bound number and its button are hidden. The list grows from one card to two as
		// the unbound card joins it.
		assertEquals(null, bound(a));
		assertEquals(View.GONE, a.bangdingbtn.getVisibility());
		assertEquals(2, a.creditLv.getCount());
	}
}
