/*
 * Drives the price calculator the way a user would. It reaches MainActivity through the start
 * screen's button, types into fields, clicks Calcular and reads the result lines as text in pt-BR
 * format. Persistence is checked through the "form_prefs" and "onboarding" SharedPreferences.
 * These survive a reopen through open() within one test, so reopening stands in for the next
 * start. Tour tests find TapTargetView targets in the window and tap them through the library's
 * listener, idling the main looper between steps.
 */
package com.example.calc3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Paired index by index with EXAMPLE_VALUES, so both arrays must keep the same length and
     * order. With these values, 100 g at 120 per kg gives 12,00, 200 W for 2,5 h at 0,80 gives
     * 0,40 and 1,00/h over 2,5 h gives 2,50. Adding 10 % for failures to the sum of these gives
     * 16,39.
     */
    private static final int[] EXAMPLE_FIELDS = {
            R.id.etWeight, R.id.etPricePerKg, R.id.etTimeHours, R.id.etTimeMinutes, R.id.etPower,
            R.id.etEnergyCost, R.id.etFailureRate, R.id.etPrinterCost, R.id.etDailyUsage,
            R.id.etPrinterLife, R.id.etLaborMargin, R.id.etProfitMargin, R.id.etTaxMargin};
    private static final String[] EXAMPLE_VALUES = {
            "100", "120", "2", "30", "200", "0.80", "10", "2880", "8", "12", "20", "30", "10"};

    private MainActivity calc = open();

    /** Opens the calculator the way a user does: from the start screen's Calculadora button. */
    private static MainActivity open() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btnCalculadora).performClick();
        // MainActivity is created with exactly the intent the start screen produced.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
    }

    private void type(int field, String text) {
        ((EditText) calc.findViewById(field)).setText(text);
    }

    private void fillExample() {
        for (int i = 0; i < EXAMPLE_FIELDS.length; i++) type(EXAMPLE_FIELDS[i], EXAMPLE_VALUES[i]);
    }

    private String text(int view) {
        // Result text may contain a non-breaking space, for example after R$. Turning it into a
        // plain space lets the expected strings use an ordinary space.
        return ((TextView) calc.findViewById(view)).getText().toString().replace('\u00a0', ' ');
    }

    private void press(int view) {
        calc.findViewById(view).performClick();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A refusal puts the error on the field, moves focus there and leaves the final price at "-".
     * No caller has calculated successfully before this point, so "-" shows that nothing was
     * produced.
     */
    private void assertRefused(int field, String error) {
        press(R.id.btnCalcular);
        EditText et = calc.findViewById(field);
        assertEquals(error, String.valueOf(et.getError()));
        assertTrue(et.hasFocus());
        assertEquals("Preço final total: -", text(R.id.tvFinalPrice));
    }

    @Test
    public void calcularInPercentModeGivesAllResultLines() {
        fillExample();
        press(R.id.btnCalcular);
        assertEquals("Tempo total (h dec.): 2,50", text(R.id.tvTimeDecimal));
        assertEquals("Custo de material: R$ 12,00", text(R.id.tvMaterialCost));
        assertEquals("Custo de energia: R$ 0,40", text(R.id.tvEnergyCost));
        assertEquals("Depreciação/h: R$ 1,00", text(R.id.tvDepHour));
        assertEquals("Depreciação total: R$ 2,50", text(R.id.tvDepTotal));
        assertEquals("Manutenção: R$ 0,00", text(R.id.tvMaint));
        assertEquals("Custo total base (c/ falhas): R$ 16,39", text(R.id.tvBaseCost));
        // Margins divide rather than multiply: 16,39 / (1 − 0,20) = 20,49, of which 4,10 is labor,
        // and 20,49 / 0,70 = 29,27 for 30 % profit.
        assertEquals("Margem mão de obra (R$): R$ 4,10", text(R.id.tvLaborMarginValue));
        assertEquals("Custo com mão de obra: R$ 20,49", text(R.id.tvCostWithLabor));
        assertEquals("Preço com lucro: R$ 29,27", text(R.id.tvPriceWithProfit));
        // Tax is added on top instead: 29,27 × 0,10 = 2,93. The total 32,19 comes from the
        // unrounded values, since 29,2679 × 1,10 = 32,1946.
        assertEquals("Impostos: R$ 2,93", text(R.id.tvTaxValue));
        assertEquals("Frete: R$ 0,00", text(R.id.tvFreight));
        assertEquals("Preço final total: R$ 32,19", text(R.id.tvFinalPrice));
    }

    @Test
    public void calcularInHourlyModeAddsRateTimesHours() {
        fillExample();
        press(R.id.rbLaborHourly);
        type(R.id.etLaborRate, "10");
        press(R.id.btnCalcular);
        // Hourly labor replaces the percentage: 10 per hour × 2,5 h = 25,00, added directly to the
        // base 16,39 to give 41,39.
        assertEquals("Mão de obra (R$): R$ 25,00", text(R.id.tvLaborMarginValue));
        assertEquals("Custo com mão de obra: R$ 41,39", text(R.id.tvCostWithLabor));
    }

    @Test
    public void laborModeRadiosSwapFieldsAndSaveMode() {
        press(R.id.rbLaborHourly);
        assertEquals(View.VISIBLE, calc.findViewById(R.id.etLaborRate).getVisibility());
        assertEquals(View.GONE, calc.findViewById(R.id.etLaborMargin).getVisibility());
        assertEquals("hourly", prefs("form_prefs").getString("labor_mode", null));
        press(R.id.rbLaborPercent);
        assertEquals(View.GONE, calc.findViewById(R.id.etLaborRate).getVisibility());
        assertEquals(View.VISIBLE, calc.findViewById(R.id.etLaborMargin).getVisibility());
        assertEquals("percent", prefs("form_prefs").getString("labor_mode", null));
    }

    @Test
    public void emptyRequiredFieldIsFlaggedAndFocused() {
        assertRefused(R.id.etWeight, "Obrigatório");
        assertEquals("Preencha os campos obrigatórios (*)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zeroOrUnreadableFieldsAreRefusedAndTimeNeedsHoursOrMinutes() {
        fillExample();
        type(R.id.etPrinterLife, "0");
        // A zero and a non-number are refused with the same message as an empty field.
        assertRefused(R.id.etPrinterLife, "Obrigatório");
        type(R.id.etPrinterLife, "doze");
        assertRefused(R.id.etPrinterLife, "Obrigatório");
        type(R.id.etPrinterLife, "12");
        type(R.id.etTimeHours, "");
        type(R.id.etTimeMinutes, "");
        assertRefused(R.id.etTimeHours, "Informe horas ou minutos");
        // 150 minutes with no hours equals 2 h 30 min, so the price matches the filled example.
        type(R.id.etTimeMinutes, "150");
        press(R.id.btnCalcular);
        assertEquals("Preço final total: R$ 32,19", text(R.id.tvFinalPrice));
    }

    @Test
    public void marginsMustBeStrictlyBetweenZeroAndHundredAndRateOnlyInHourlyMode() {
        fillExample();
        type(R.id.etLaborMargin, "100");
        // Both 100 and 0 are refused, so the accepted range excludes its ends.
        assertRefused(R.id.etLaborMargin, "Use um valor entre 1 e 99");
        type(R.id.etLaborMargin, "20");
        type(R.id.etProfitMargin, "0");
        assertRefused(R.id.etProfitMargin, "Use um valor entre 1 e 99");
        type(R.id.etProfitMargin, "30");
        press(R.id.rbLaborHourly);
        type(R.id.etLaborMargin, "");
        // In hourly mode the emptied percentage field is ignored, and the missing rate is what
        // gets flagged.
        assertRefused(R.id.etLaborRate, "Obrigatório (R$/h)");
        press(R.id.rbLaborPercent);
        type(R.id.etLaborMargin, "20");
        press(R.id.btnCalcular);
        assertEquals("Preço final total: R$ 32,19", text(R.id.tvFinalPrice));
    }

    @Test
    public void commaIsReadAsDecimalPoint() {
        fillExample();
        type(R.id.etEnergyCost, "0,80");
        type(R.id.etWeight, "100,0");
        // The energy cost field turns its comma into a point as it is typed, while the weight
        // field keeps the comma. Both still yield the example's price.
        assertEquals("0.80", text(R.id.etEnergyCost));
        assertEquals("100,0", text(R.id.etWeight));
        press(R.id.btnCalcular);
        assertEquals("Preço final total: R$ 32,19", text(R.id.tvFinalPrice));
    }

    @Test
    public void focusedFieldShowsItsHelp() {
        calc.findViewById(R.id.etPower).requestFocus();
        assertEquals("Consumo médio da impressora em watts.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taxFromHundredAddsNothingAndFreightComesLast() {
        fillExample();
        // Base is (12,00 + 0,40 + 2,50 + 10,00) × 1,10 = 27,39, and 27,39 / 0,80 / 0,70 = 48,91. A
        // tax of 100 adds 0,00, and the 5,00 freight is added after everything, giving 53,91.
        type(R.id.etTaxMargin, "100");
        type(R.id.etFreightCost, "5");
        type(R.id.etMaintenanceCost, "10");
        press(R.id.btnCalcular);
        assertEquals("Custo total base (c/ falhas): R$ 27,39", text(R.id.tvBaseCost));
        assertEquals("Impostos: R$ 0,00", text(R.id.tvTaxValue));
        assertEquals("Frete: R$ 5,00", text(R.id.tvFreight));
        assertEquals("Preço final total: R$ 53,91", text(R.id.tvFinalPrice));
    }

    @Test
    public void formAndModeAreSavedAndRestoredOnNextStart() {
        fillExample();
        press(R.id.rbLaborHourly);
        type(R.id.etLaborRate, "8,79");
        // The reopened calculator reads back what this test saved, standing in for the next app
        // start. The rate was typed with a comma and returns with a point.
        calc = open();
        for (int i = 0; i < EXAMPLE_FIELDS.length; i++) assertEquals(EXAMPLE_VALUES[i], text(EXAMPLE_FIELDS[i]));
        assertEquals("8.79", text(R.id.etLaborRate));
        assertTrue(((RadioButton) calc.findViewById(R.id.rbLaborHourly)).isChecked());
        assertEquals(View.VISIBLE, calc.findViewById(R.id.etLaborRate).getVisibility());
    }

    @Test
    public void limparEmptiesFormResultsAndSavedFormBackInPercentMode() {
        fillExample();
        press(R.id.btnCalcular);
        press(R.id.rbLaborHourly);
        press(R.id.btnLimpar);
        assertEquals("", text(R.id.etWeight));
        assertEquals("Preço final total: -", text(R.id.tvFinalPrice));
        assertEquals("Margem mão de obra (R$): -", text(R.id.tvLaborMarginValue));
        assertTrue(((RadioButton) calc.findViewById(R.id.rbLaborPercent)).isChecked());
        assertEquals(View.VISIBLE, calc.findViewById(R.id.etLaborMargin).getVisibility());
        // After Limpar the saved form holds a single entry, labor_mode reset to percent, so the
        // next start opens empty in percent mode.
        assertEquals(1, prefs("form_prefs").getAll().size());
        assertEquals("percent", prefs("form_prefs").getString("labor_mode", null));
        assertEquals("Campos limpos.", ShadowToast.getTextOfLatestToast());
    }

    /** The tour's view on screen, or null. */
    private TapTargetView shownTarget() {
        ViewGroup window = (ViewGroup) calc.getWindow().getDecorView();
        // Scans from the last child, which is drawn on top, so the newest target is found first.
        for (int i = window.getChildCount() - 1; i >= 0; i--) {
            if (window.getChildAt(i) instanceof TapTargetView) return (TapTargetView) window.getChildAt(i);
        }
        return null;
    }

    /** The tour's own listener on a target, which a tap on the screen reaches. */
    private static TapTargetView.Listener listenerOf(TapTargetView target) throws Exception {
        // The field is private to TapTargetView. Reading it by reflection gets the listener the
        // view was shown with, so calling it has the effect of a tap reaching the target.
        Field listener = TapTargetView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (TapTargetView.Listener) listener.get(target);
    }

    /** Taps each target of the tour on screen, as a user would, and counts them. */
    private int finishTour() throws Exception {
        int steps = 0;
        for (TapTargetView target; (target = shownTarget()) != null; steps++) {
            listenerOf(target).onTargetClick(target);
            // Advances the main looper by two seconds of simulated time, so pending dismissal and
            // the next target's display run before the next lookup.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        return steps;
    }

    @Test
    public void tourRunsUntilFinishedAndReplaysOnLongPressOfTitle() throws Exception {
        // A fresh calculator starts the tour on its own while tour_done is unset. Finishing all 18
        // targets sets the flag and shows the hint.
        assertEquals(18, finishTour());
        assertTrue(prefs("onboarding").getBoolean("tour_done", false));
        assertTrue(ShadowToast.showedToast("Dica: segure o título para rever o tour."));
        calc = open();
        assertNull(shownTarget());
        calc.findViewById(R.id.tvTitle).performLongClick();
        assertEquals(18, finishTour());
    }

    @Test
    public void replayedTourDoesNotMarkTourDone() throws Exception {
        TapTargetView first = shownTarget();
        listenerOf(first).onTargetCancel(first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shownTarget());
        calc.findViewById(R.id.tvTitle).performLongClick();
        assertEquals(18, finishTour());
        // A replay run to its end leaves tour_done unset, so the next start still begins the tour
        // on its own.
        assertFalse(prefs("onboarding").getBoolean("tour_done", false));
        calc = open();
        assertEquals(18, finishTour());
    }
}
