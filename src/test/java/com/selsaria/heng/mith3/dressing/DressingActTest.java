/*
 * Drives the dressing room in Robolectric with native graphics, so the pictures Glide loads onto
 * the model can be sampled pixel by pixel. State is read from DressingAct's static
 * mCombinationObject (the worn items in list order) and wearMap (each worn type's kind), as well
 * as from toasts, views and the backend's replies. Every step that makes a request or loads a
 * picture goes through await(), which also waits for Glide, so pixel checks never read a
 * half-loaded layer. setUp resets the statics and stores volunteer id 1001, which the tests later
 * send to the server.
 */
package com.selsaria.heng.mith3.dressing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.Request;
import com.selsaria.heng.mith3.Host;
import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.classes.WearCompos;
import com.selsaria.heng.mith3.classes.WearType;
import com.selsaria.heng.mith3.utils.AppUtils;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dressing room: the outfit on the model, the item grid, the worn list and its buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DressingActTest {

    // The goods' colours in the stand-in's data file, as its placeholder pictures draw them.
    private static final int WHITE_TEE = 0xffeeeeee, PINK_TEE = 0xfff4a6b7, BLUE_SHIRT = 0xff5b8fd6,
            BLACK_PANTS = 0xff333333, KHAKI_PANTS = 0xffc8b48a, RED_SKIRT = 0xffc0392b, BOOTS = 0xff1e1e1e;
    /**
     * What outfit() returns for the default outfit: the model, which has no goods id, then top
     * 101, pants 201 and shoes 601.
     */
    private static final String DEFAULTS = "[MODEL, TOP 101, PANT 201, SHOES 601]";

    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() {
        // As in a new process no outfit is held; the home screen left a volunteer id on first launch.
        DressingAct.mCombinationObject.clear();
        // Both are static and outlive any one activity, so each test clears them before opening
        // one.
        DressingAct.wearMap.clear();
        // The same id the favourites checks later send as VolunteersId.
        AppUtils.setSP(RuntimeEnvironment.getApplication(), "volunteers_id", "1001");
    }

    @Test
    public void openedFromTheMainChoiceTheDefaultOutfitIsPutOnThroughTheRuleService() {
        DressingAct act = open(new Intent());
        assertEquals(DEFAULTS, outfit());
        // Item 0 is the model, the only entry without a GoodsId.
        assertEquals("24010001101M01", DressingAct.mCombinationObject.get(0).SN);
        // Every default item is worn at kind 2.
        assertEquals("{TOP=2, PANT=2, SHOES=2, MODEL=2}", kinds());
        assertEquals(0xffdddddd, colour(act, R.id.image_bg, .5, .5));
        assertEquals(0xfff1c9a5, colour(act, R.id.img_model, .5, .3));
        // Shifting out the colour bits leaves the alpha byte. 0xff means the hair layer is opaque
        // at that point, whatever its colour.
        assertEquals(0xff, colour(act, R.id.img_hair, .5, .065) >>> 24);
        // Kind 2 of a top draws its Pic2 and Pic4.
        assertEquals(WHITE_TEE, colour(act, R.id.img_top, .5, .44));
        assertEquals(WHITE_TEE, colour(act, R.id.img_top_4, .5, .3));
        assertEquals(BLACK_PANTS, colour(act, R.id.img_pant, .43, .7));
        assertEquals(0xfffafafa, colour(act, R.id.img_shoes, .42, .935));
        assertNull(drawable(act, R.id.img_dress));
    }

    @Test
    public void openedOnACatalogLookThatLookIsWornInsteadOfTheDefaults() throws Exception {
        // Look 0 of catalog 1, passed as the "json" extra.
        DressingAct act = openLook(0);
        assertEquals("[MODEL, TOP 103, PANT 201, SHOES 601]", outfit());
        // A long shirt with pants is kind 5: its Pic5 (the long cut), no Pic4 layer, and no tip on opening.
        assertEquals("{TOP=5, PANT=2, SHOES=2, MODEL=2}", kinds());
        assertEquals(BLUE_SHIRT, colour(act, R.id.img_top, .5, .54));
        assertNull(drawable(act, R.id.img_top_4));
        assertFalse(shown(act, R.id.box_tip));
    }

    @Test
    public void eachTabShowsItsCategoryAndAnItemWithoutARuleGoesOnDirectly() {
        DressingAct act = open(new Intent());
        tap(act, R.id.img_model);
        // Tapping the model opens the category panel on its first tab, which lists three items.
        assertTrue(shown(act, R.id.box_apparel_set));
        assertEquals(3, list(act, R.id.recycler_view).getAdapter().getItemCount());
        // Page 5 holds the shoes tab, which has two items.
        tab(act, 5, "鞋子");
        assertEquals(2, list(act, R.id.recycler_view).getAdapter().getItemCount());
        // No round trip: the boots replace the worn shoes in place, the scarf is added.
        pick(act, R.id.recycler_view, 1);
        assertEquals("[MODEL, TOP 101, PANT 201, SHOES 602]", outfit());
        tab(act, 6, "圍巾");
        pick(act, R.id.recycler_view, 0);
        assertEquals("[MODEL, TOP 101, PANT 201, SHOES 602, SCARF 701]", outfit());
        assertEquals("{TOP=2, PANT=2, SHOES=2, MODEL=2, SCARF=2}", kinds());
        // An always-true condition just waits for the new pictures to finish loading.
        await(act, () -> true);
        assertEquals(BOOTS, colour(act, R.id.img_shoes, .42, .935));
        assertEquals(0xff8e44ad, colour(act, R.id.img_scarf, .5, .19));

        // The scarf has no photos: selecting its row shows a toast and opens no detail.
        tap(act, R.id.box_left_blank);
        // Row 0 belongs to the model and shows no type. The other rows follow mCombinationObject's
        // order, so row 4 is the scarf.
        assertEquals("[-, 上衣, 褲子, 鞋子, 圍巾]", rows(act));
        select(act, 4);
        await(act, () -> "無商品資訊".equals(toast()));
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void aRuleBoundItemIsWornWithTheKindTheRuleServiceGivesOrRolledBack() {
        DressingAct act = open(new Intent());
        tap(act, R.id.img_model);
        // A dress with pants is forbidden: the outfit rolls back.
        tab(act, 4, "洋裝");
        pick(act, R.id.recycler_view, 0);
        // The refusal comes after a round trip, so the toast is awaited before the outfit is
        // checked.
        await(act, () -> "不符合穿搭規則".equals(toast()));
        assertEquals(DEFAULTS, outfit());
        assertEquals("{TOP=2, PANT=2, SHOES=2, MODEL=2}", kinds());
        assertNull(drawable(act, R.id.img_dress));

        // A skirt takes the pants' place and the top goes to kind 4 (Pic4, the short cut).
        tab(act, 3, "裙子");
        pick(act, R.id.recycler_view, 0);
        // The skirt key appears only once the rule service's answer has been applied.
        await(act, () -> DressingAct.wearMap.containsKey(WearType.SKIRT));
        assertEquals("[MODEL, TOP 101, SHOES 601, SKIRT 401]", outfit());
        assertEquals("{TOP=4, SKIRT=2, SHOES=2, MODEL=2}", kinds());
        assertNull(drawable(act, R.id.img_pant));
        assertNull(drawable(act, R.id.img_top_4));
        assertEquals(RED_SKIRT, colour(act, R.id.img_skirt, .5, .55));
        assertEquals(WHITE_TEE, colour(act, R.id.img_top, .5, .3));
        // Here the top's picture is transparent at this point, and a transparent pixel reads 0
        // just as a missing picture does.
        assertEquals(0, colour(act, R.id.img_top, .5, .44));
        assertFalse(shown(act, R.id.box_tip));

        // Another top swaps the worn one (kind 6 with a skirt) and shows its tip for 2 s.
        tab(act, 0, "上衣");
        // Position 2 in the tops grid is goods 103.
        pick(act, R.id.recycler_view, 2);
        await(act, () -> DressingAct.wearMap.get(WearType.TOP) == 6);
        assertEquals("[MODEL, TOP 103, SHOES 601, SKIRT 401]", outfit());
        assertEquals(BLUE_SHIRT, colour(act, R.id.img_top, .5, .5));
        assertTrue(shown(act, R.id.box_tip));
        assertEquals("長版上衣搭配褲裝更顯修長", text(act, R.id.tip_word));
        // Advances the looper clock past the tip's 2 s, so its hiding step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shown(act, R.id.box_tip));
    }

    @Test
    public void theWornListSelectsARowFetchesItsDetailAndTakesItemsOff() throws Exception {
        DressingAct act = openLook(1);
        // Look 1 pairs a dress with a coat. The dress is at kind 4 while the coat is on.
        assertEquals("{COAT=2, DRESS=4, SHOES=2, MODEL=2, BAG=2}", kinds());
        tap(act, R.id.box_left_blank);
        assertEquals("[-, 洋裝, 外套, 鞋子, 包包]", rows(act));
        // Row 2 is the coat, and the detail intent's GoodsId 301 confirms it.
        select(act, 2);
        await(act, () -> shadowOf(act).peekNextStartedActivity() != null);
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(CatalogItemDetailAct.class.getName(), detail.getComponent().getClassName());
        assertEquals("301", detail.getStringExtra("GoodsId"));
        // The selected row has white text and the deep clear icon, while the others keep the plain
        // icon.
        assertEquals(0xffffffff, ((TextView) row(act, 2).findViewById(R.id.type_name)).getCurrentTextColor());
        assertEquals(R.mipmap.icon_clear_bg_deep, icon(row(act, 2)));
        assertEquals(R.mipmap.icon_clear_bg, icon(row(act, 1)));

        // The coat comes off through the rule service: the dress goes back to kind 2.
        clear(act, 2);
        // The dress returning to kind 2 shows that the rule service's answer was applied.
        await(act, () -> DressingAct.wearMap.get(WearType.DRESS) == 2);
        assertEquals("[-, 洋裝, 鞋子, 包包]", rows(act));
        assertNull(drawable(act, R.id.img_coat));
        // The bag comes off directly.
        clear(act, 3);
        assertEquals("[MODEL, DRESS 501, SHOES 602]", outfit());
        assertNull(drawable(act, R.id.img_bag));
    }

    @Test
    public void aRemovalTheRuleServiceRefusesStillTakesTheItemOffAndKeepsTheOthersData() throws Exception {
        DressingAct act = openLook(1);
        tap(act, R.id.box_left_blank);
        // A coat needs a top or a dress.
        clear(act, 1);
        await(act, () -> "不符合穿搭規則".equals(toast()));
        assertEquals("[MODEL, COAT 301, SHOES 602, BAG 801]", outfit());
        // The coat keeps kind 2 and DRESS is gone from the map.
        assertEquals("{COAT=2, SHOES=2, MODEL=2, BAG=2}", kinds());
        // The coat has moved up to row 1, and the colour button still answers for it from its kept
        // data.
        select(act, 1);
        tap(act, R.id.btn_color);
        assertEquals("此款式無其他花色", toast());
    }

    @Test
    public void theColourButtonShowsTheSelectedItemsVariantsEvenAfterRowsMoved() {
        DressingAct act = open(new Intent());
        tap(act, R.id.box_left_blank);
        // With no row selected, the colour button only asks for a selection.
        tap(act, R.id.btn_color);
        assertEquals("請先選擇商品", toast());
        select(act, 1);
        tap(act, R.id.btn_color);
        assertTrue(shown(act, R.id.box_flower));
        assertEquals(2, list(act, R.id.recycler_view_color).getAdapter().getItemCount());
        // Picking the second variant swaps in goods 102 at the same position and closes the colour
        // bar.
        pick(act, R.id.recycler_view_color, 1);
        assertEquals("[MODEL, TOP 102, PANT 201, SHOES 601]", outfit());
        assertEquals("24010000102T01", DressingAct.mCombinationObject.get(1).SN);
        assertFalse(shown(act, R.id.box_flower));
        await(act, () -> true);
        assertEquals(PINK_TEE, colour(act, R.id.img_top, .5, .3));

        // The pants selected, the top taken off: the pants move up a row and keep the selection.
        select(act, 2);
        // Removing row 1 moves the pants from row 2 to row 1. The rows are awaited because the
        // top's removal goes through the rule service.
        clear(act, 1);
        await(act, () -> rows(act).equals("[-, 褲子, 鞋子]"));
        tap(act, R.id.btn_color);
        assertTrue(shown(act, R.id.box_flower));
        pick(act, R.id.recycler_view_color, 1);
        // The colour bar showed the pants' variants, so the selection followed the item and not
        // the row number.
        assertEquals("[MODEL, PANT 202, SHOES 601]", outfit());
        await(act, () -> true);
        assertEquals(KHAKI_PANTS, colour(act, R.id.img_pant, .43, .7));

        select(act, 2);
        tap(act, R.id.btn_color);
        assertEquals("此款式無其他花色", toast());
        // Taking the selected shoes off drops the selection.
        clear(act, 2);
        tap(act, R.id.btn_color);
        assertEquals("請先選擇商品", toast());
    }

    @Test
    public void productInfoShowsTheSelectedGoodsContentAndPrice() {
        DressingAct act = open(new Intent());
        tap(act, R.id.img_model);
        tab(act, 2, "外套");
        // Position 1 of the coats tab is the coat whose content and price are checked below.
        pick(act, R.id.recycler_view, 1);
        await(act, () -> DressingAct.wearMap.containsKey(WearType.COAT));
        tap(act, R.id.box_left_blank);
        tap(act, R.id.btn_info);
        assertEquals("請先選擇商品", toast());

        // The coat was added last, so it is row 4, after the model, top, pants and shoes.
        select(act, 4);
        // Selecting a row fetches its detail into mGetGoodsOne, and the presence of Price means
        // the detail has arrived.
        await(act, () -> DressingAct.mGetGoodsOne.containsKey("Price"));
        // Selecting also started the detail screen. This takes that intent off the queue so that
        // Host.next finds ProductAct.
        shadowOf(act).getNextStartedActivity();
        tap(act, R.id.btn_info);
        ProductAct info = Host.next(act, ProductAct.class);
        assertEquals("羊毛混紡長大衣。", text(info, R.id.goods_name));
        // The price is shown with a thousands separator.
        assertEquals("2,490元", text(info, R.id.goods_price));
        tap(info, R.id.btn_close_info);
        assertTrue(info.isFinishing());

        // The detail did not come: no content and no price.
        Host.stop();
        // Row 2 is the pants. With the backend stopped, their detail request fails.
        select(act, 2);
        await(act, () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(act, R.id.btn_info);
        info = Host.next(act, ProductAct.class);
        // The coat's content is not carried over. The screen falls back to its default text and
        // shows an empty price.
        assertEquals("目前無商品說明", text(info, R.id.goods_name));
        assertEquals("", text(info, R.id.goods_price));
    }

    @Test
    public void ratingScoresADressOrATopWithPantsOrASkirtAndRefusesTheRest() {
        DressingAct act = open(new Intent());
        tap(act, R.id.box_left_blank);
        tap(act, R.id.btn_rating);
        // The score appears once the backend has answered.
        await(act, () -> shown(act, R.id.score));
        // The stand-in's score is the mean of the worn goods' scores: (78 + 75 + 70) / 3.
        assertEquals("74", text(act, R.id.score));
        assertTrue(shown(act, R.id.img_rating_grade));
        // Five seconds on the looper clock hide both the score and the grade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(shown(act, R.id.score));
        assertFalse(shown(act, R.id.img_rating_grade));

        // The score hid the controls; a tap on the blank brings them back.
        assertFalse(shown(act, R.id.box_listView));
        tap(act, R.id.box_left_blank);
        // Row 2 is the pants. A top with only shoes is refused a rating.
        clear(act, 2);
        await(act, () -> rows(act).equals("[-, 上衣, 鞋子]"));
        tap(act, R.id.btn_rating);
        assertEquals("不符合穿搭規則無法進行評分", toast());
        // These remove the top, then the shoes, which have moved up to row 1, leaving only the
        // model.
        clear(act, 1);
        clear(act, 1);
        tap(act, R.id.btn_rating);
        assertEquals("無衣服穿搭無法評分", toast());
        assertFalse(shown(act, R.id.score));
    }

    @Test
    public void theHeartAndTheMenusSaveBoxStoreTheOutfitWithItsPicture() throws Exception {
        final DressingAct act = open(new Intent());
        tap(act, R.id.box_left_blank);
        assertEquals(R.mipmap.no_collection, heart(act));
        tap(act, R.id.btn_love);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否收藏此穿搭？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The heart asks for confirmation first. The negative button cancels, and nothing is
        // stored.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tap(act, R.id.btn_love);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored combination's id is kept in shared preferences as favorite_id.
        await(act, () -> AppUtils.getSP(act, "favorite_id").length() > 0);
        assertEquals("已加入收藏", toast());
        final String first = AppUtils.getSP(act, "favorite_id");

        tap(act, R.id.btn_more);
        // The save box in the more menu stores the outfit again under a new id.
        tap(act, R.id.box_save);
        await(act, () -> !AppUtils.getSP(act, "favorite_id").equals(first));
        // The stand-in holds both, newest first, each with the outfit's picture at 351x625.
        JSONArray list = Host.post("List_GoodsComboFavorite", "VolunteersId", "1001").getJSONArray("list");
        assertEquals(2, list.length());
        assertEquals(AppUtils.getSP(act, "favorite_id"), list.getJSONObject(0).getString("Id"));
        assertEquals(first, list.getJSONObject(1).getString("Id"));
        // Fetches the stored picture from the URL the server returned and decodes it to check its
        // size.
        Bitmap pic = BitmapFactory.decodeStream(new URL(list.getJSONObject(1).getString("Pic_Big")).openStream());
        assertEquals(351 + "x" + 625, pic.getWidth() + "x" + pic.getHeight());

        // The heart shows the stored outfit; a second tap takes it back on the server.
        assertEquals(R.mipmap.collection, heart(act));
        tap(act, R.id.btn_love);
        await(act, () -> "已取消收藏".equals(toast()));
        assertEquals(R.mipmap.no_collection, heart(act));
        list = Host.post("List_GoodsComboFavorite", "VolunteersId", "1001").getJSONArray("list");
        // The second tap removed the newest combination, so only the first remains.
        assertEquals(1, list.length());
        assertEquals(first, list.getJSONObject(0).getString("Id"));

        // Stored again, then the outfit changes: the heart lets the new outfit be stored.
        tap(act, R.id.btn_love);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(act, () -> heart(act) == R.mipmap.collection);
        // Taking the top off changes the outfit, so the heart goes back to empty.
        clear(act, 1);
        await(act, () -> rows(act).equals("[-, 褲子, 鞋子]"));
        assertEquals(R.mipmap.no_collection, heart(act));
        tap(act, R.id.btn_love);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(act, () -> heart(act) == R.mipmap.collection);
        // The first combination, the one stored before the change and the new one make three.
        assertEquals(3, Host.post("List_GoodsComboFavorite", "VolunteersId", "1001").getJSONArray("list").length());

        // With only the model left (fewer than two worn types) nothing is stored.
        clear(act, 1);
        // The pants, then the shoes, each at row 1 in turn.
        clear(act, 1);
        tap(act, R.id.btn_love);
        assertEquals("無衣服穿搭應無法收藏", toast());
    }

    /** Opens the dressing room as MainChooseAct does, and waits until the clothes and the outfit are on. */
    private static DressingAct open(Intent intent) {
        // Pic_Size "Small" is the extra the tour passes on.
        final DressingAct act = Robolectric.buildActivity(DressingAct.class, intent.putExtra("Pic_Size", "Small"))
                .setup().get();
        // The garments are drawn (after the model and hair) once the rule service has answered.
        await(act, () -> drawable(act, R.id.image_bg) != null && drawn(act) > 2);
        return act;
    }

    /** Opens it on a look of catalog 1, with the "json" CatalogItemAct gives from Get_CatalogGroup's reply. */
    private static DressingAct openLook(int group) throws Exception {
        // Asks the backend for catalog 1's looks with the same VolunteersId the app holds.
        JSONArray list = Host.post("Get_CatalogGroup", "VolunteersId", "1001", "CatalogId", "1").getJSONArray("list");
        // toMapList gives each look as a map. The JSONObject turns it back into the JSON text the
        // activity parses.
        Map<String, Object> item = AppUtils.toMapList(list).get(group);
        return open(new Intent().putExtra("json", new JSONObject(item).toString()));
    }

    /** Runs the main looper until the condition holds and no picture is still loading onto the model. */
    private static void await(DressingAct act, BooleanSupplier condition) {
        // Both must hold in the same pass, so a condition met while a picture is still loading
        // keeps the loop going.
        Host.until(() -> condition.getAsBoolean() && !loading(act.findViewById(R.id.box_bg_model_set)));
    }

    private static boolean loading(View v) {
        // A view whose tag is a running Glide Request is still loading. The search goes depth
        // first through the whole set.
        if (v.getTag() instanceof Request && ((Request) v.getTag()).isRunning()) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (loading(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static int drawn(DressingAct act) {
        // Every child of box_model_set is cast to ImageView, and a null drawable counts as not
        // drawn. With only the model and hair drawn n is 2, so open() waits for 3 or more.
        ViewGroup set = act.findViewById(R.id.box_model_set);
        int n = 0;
        for (int i = 0; i < set.getChildCount(); i++) {
            n += ((ImageView) set.getChildAt(i)).getDrawable() == null ? 0 : 1;
        }
        return n;
    }

    private static Drawable drawable(DressingAct act, int layer) {
        return ((ImageView) act.findViewById(layer)).getDrawable();
    }

    /** The colour a layer shows at a point of its picture (fractions of its size); 0 for nothing. */
    private static int colour(DressingAct act, int layer, double x, double y) {
        Drawable d = drawable(act, layer);
        if (d == null) {
            return 0;
        }
        // The point is truncated to a pixel. For example, on a 200-pixel-wide bitmap, x = .5
        // samples column 100.
        Bitmap b = ((GlideBitmapDrawable) d).getBitmap();
        return b.getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight()));
    }

    /** The worn items as the app holds them: type and goods. */
    private static String outfit() {
        List<String> list = new ArrayList<>();
        for (WearCompos w : DressingAct.mCombinationObject) {
            // The model has no GoodsId, so it shows as its type alone ("MODEL"). The others read
            // like "TOP 101".
            list.add(w.type + (w.GoodsId == null ? "" : " " + w.GoodsId));
        }
        return list.toString();
    }

    private static String kinds() {
        // The TreeMap copy orders keys by the enum's declaration order, so the string is the same
        // whatever order the types were put on.
        return new TreeMap<>(DressingAct.wearMap).toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Swipes the category pager to the page and taps its tab. */
    private static void tab(DressingAct act, int page, String label) {
        ViewPager pager = act.findViewById(R.id.pager);
        // Idling lets the pager lay out the new page before its tab is searched for.
        pager.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the pages the pager keeps as children are searched: the current one and its
        // neighbours.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView cate = pager.getChildAt(i).findViewById(R.id.cate);
            if (cate.getText().toString().equals(label)) {
                cate.performClick();
                return;
            }
        }
        fail("no tab " + label);
    }

    /** The item grid (recycler_view) or the colour bar (recycler_view_color), laid out. */
    private static RecyclerView list(DressingAct act, int id) {
        // Idling first lets the RecyclerView lay out, so that view holders exist for visible
        // positions.
        shadowOf(Looper.getMainLooper()).idle();
        return act.findViewById(id);
    }

    private static void pick(DressingAct act, int list, int position) {
        // The holder is null for a position that is not laid out, and the call then fails with a
        // NullPointerException.
        list(act, list).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static View row(DressingAct act, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The position is used directly as a child index, which holds while the list is not
        // scrolled.
        return ((ListView) act.findViewById(R.id.listView)).getChildAt(position);
    }

    private static void select(DressingAct act, int position) {
        row(act, position).findViewById(R.id.type_box).performClick();
    }

    private static void clear(DressingAct act, int position) {
        row(act, position).findViewById(R.id.btnClear).performClick();
    }

    private static int heart(DressingAct act) {
        return shadowOf(((ImageView) act.findViewById(R.id.btn_love)).getDrawable()).getCreatedFromResId();
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.img_clear)).getDrawable()).getCreatedFromResId();
    }

    /** The worn list's rows: each one's type, "-" where none shows. */
    private static String rows(DressingAct act) {
        // The row's parent is the worn ListView itself.
        ListView list = (ListView) row(act, 0).getParent();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row whose box is hidden, such as the model's, reads "-".
            rows.add(row.findViewById(R.id.box).getVisibility() == View.VISIBLE
                    ? ((TextView) row.findViewById(R.id.type_name)).getText().toString() : "-");
        }
        return rows.toString();
    }
}
