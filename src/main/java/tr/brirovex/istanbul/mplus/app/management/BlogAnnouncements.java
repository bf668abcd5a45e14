package tr.brirovex.istanbul.mplus.app.management;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import tr.brirovex.classes.FinanceMainItem;
import tr.brirovex.istanbul.mplus.APP;
import tr.brirovex.istanbul.mplus.app.finance.FinanceMain;
import tr.brirovex.views.MyWebContentDialog;

/**
 * The blog posts or announcements ("prep" BLOG / ANNOUNCEMENT) under the given title; a post opens
 * its content. The list, its badges and its loading are FinanceMain's.
 */
public class BlogAnnouncements extends FinanceMain {

    @Override
    protected void open(FinanceMainItem item) {
        new MyWebContentDialog(this, item.getTitle(), item.getDetail(), true).show();
    }

    @Override
    protected String listPath() {
        return "/get_blog_announcements_data_list.php";
    }

    @Override
    protected List<Pair<String, String>> listParams() {
        List<Pair<String, String>> nameValuePairs = new ArrayList<Pair<String, String>>();
        nameValuePairs.add(new Pair<>("param1", APP.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
        nameValuePairs.add(new Pair<>("param2", APP.base64Encode(APP.main_user != null ? APP.main_user.getSite_id() : "")));
        nameValuePairs.add(new Pair<>("param3", APP.base64Encode(getIntent().getStringExtra("prep"))));
        nameValuePairs.add(new Pair<>("param4", APP.base64Encode(APP.language_id)));
        nameValuePairs.add(new Pair<>("param5", APP.base64Encode("A")));
        return nameValuePairs;
    }

    /**
     * A post's fields are id, title, image, detail and badge: it has no prep.
     */
    @Override
    protected FinanceMainItem toItem(String[] arr) {
        return new FinanceMainItem(
                arr.length > 0 ? arr[0] : "",
                arr.length > 1 ? arr[1] : "",
                arr.length > 2 ? arr[2] : "",
                arr.length > 3 ? arr[3] : "",
                "",
                arr.length > 4 ? arr[4] : "");
    }
}
