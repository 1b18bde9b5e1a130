/*
 * Helpers that turn a People record into Android actions: a number picker dialog that opens the
 * dialer, a user detail screen, a mailto compose screen, and the recent people list kept by
 * PeopleManager. Picking a number or mailing a People record adds it to that list. Each addition
 * sends the "hrvv.action.fans.change" broadcast so receivers can refresh.
 */
package com.dorritec.hrvv.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.activities.UserActivity;
import com.dorritec.hrvv.adapters.SimpleAdapter;
import com.dorritec.hrvv.engines.PeopleManager;
import com.dorritec.hrvv.entries.Contact;
import com.dorritec.hrvv.entries.MenuItem;
import com.dorritec.hrvv.entries.People;
import com.dorritec.hrvv.views.ShowListDialog;

import java.util.ArrayList;
import java.util.List;

public final class HrvvUtils {

    public static void dialPhone(Activity activity, People people,
            FragmentManager fm) {
        // Numbers are collected in the fixed order cellphone, telephone1, telephone2, telephone3,
        // skipping null or empty ones, so a person with only telephone2 set gets a one-row dialog.
        List<String> phoneNums = new ArrayList<String>();
        if (!StringUtils.isNullOrEmpty(people.cellphone)) {
            phoneNums.add(people.cellphone);
        }
        if (!StringUtils.isNullOrEmpty(people.telephone1)) {
            phoneNums.add(people.telephone1);
        }
        if (!StringUtils.isNullOrEmpty(people.telephone2)) {
            phoneNums.add(people.telephone2);
        }
        if (!StringUtils.isNullOrEmpty(people.telephone3)) {
            phoneNums.add(people.telephone3);
        }
        // The list is never null here; an empty list means all four fields were blank, so a
        // message is shown instead of the dialog.
        if (phoneNums == null || phoneNums.size() <= 0) {
            UIUtils.showShortMessage(activity, R.string.contacts_no_phone);
            return;
        }

        dialPhoneDialog(activity, people, phoneNums, people.userName, fm);

    }

    private static void dialPhoneDialog(final Activity activity,
            final People people, final List<String> texts, String title,
            FragmentManager fm) {
        ShowListDialog dialog = new ShowListDialog();
        List<MenuItem> items = new ArrayList<MenuItem>();
        // One MenuItem per number in the same order, so a clicked row index is also the index into
        // texts.
        for (String s : texts) {
            MenuItem item = new MenuItem();
            item.label = s;
            items.add(item);
        }
        dialog.setTitle(title);
        dialog.setAdapter(new SimpleAdapter(activity, items));
        dialog.setOnListItemClickListener(new ShowListDialog.OnListItemClickListener() {

            @Override
            public void onItemClick(int index) {
                // The person is added to the recent list only when a number is actually chosen,
                // not when the dialog opens.
                addRecentPeople(activity, people);
                dialPhone(activity, texts.get(index));
            }
        });
        dialog.show(fm);
    }

    public static void dialPhone(Activity activity, String num) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Uri uri = Uri.parse("tel:" + num);
        Intent it = new Intent(Intent.ACTION_DIAL, uri);
        activity.startActivity(it);
    }

    /**
     * Copies userName into contact.value plus the mail and phone fields; UserActivity must read
     * the same extra key, and other People fields are not passed.
     */
    public static void showUserInfoUI(Activity activity, People people) {
        Intent intent = new Intent(activity, UserActivity.class);

        Contact contact = new Contact();

        contact.value = people.userName;
        contact.cellphone = people.cellphone;
        contact.mail = people.mail;
        contact.telephone1 = people.telephone1;
        contact.telephone2 = people.telephone2;
        contact.telephone3 = people.telephone3;

        intent.putExtra("hrvv.action.contacts.to.user", contact);

        activity.startActivity(intent);
        // overridePendingTransition takes effect only right after startActivity; 0 gives the
        // current screen no exit animation.
        activity.overridePendingTransition(R.anim.push_left_in, 0);
    }

    public static void sendMail(Activity activity, People people) {
        // The person is added as recent before the mail check, so this happens even when mail is
        // empty.
        addRecentPeople(activity, people);
        sendMail(activity, people.mail);
    }

    public static void sendMail(Activity activity, String mail) {
        if (!StringUtils.isNullOrEmpty(mail)) {
            // Any Throwable from starting the intent, such as no app handling mailto, is shown as
            // a message instead of crashing.
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + mail));
                activity.startActivity(intent);
            } catch (Throwable t) {
                UIUtils.showShortMessage(activity,
                        R.string.contacts_no_customer_mail);
            }
        } else {
            UIUtils.showShortMessage(activity, R.string.contacts_no_mail);
        }
    }

    public static void deleteRectentPeople(People people) {
        PeopleManager.instance().removePeople(people);
    }

    public static void addRecentPeople(Activity activity, People people) {
        PeopleManager.instance().insertPeople(people);
        activity.sendBroadcast(new Intent("hrvv.action.fans.change"));
    }
}
