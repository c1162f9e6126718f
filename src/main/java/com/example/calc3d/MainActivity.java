/*
 * Prices a 3D print job on an Android screen. It reads costs from text fields, validates them, and
 * builds the price in stages: material, energy, depreciation, a failure allowance, labor (percent
 * of price or hourly rate), profit, tax and freight. Each stage is shown in Brazilian reais. Field
 * text is saved to SharedPreferences on every edit and restored on start, with the labor mode kept
 * under its own key. A tap-target tour runs on first launch and can be replayed by long-pressing
 * the title.
 */
package com.example.calc3d;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * Tela principal da calculadora.
 */
public class MainActivity extends AppCompatActivity {

    // Inputs
    private EditText etWeight, etTimeHours, etTimeMinutes, etPricePerKg, etEnergyCost, etPower, etFailureRate,
            etPrinterCost, etDailyUsage, etPrinterLife, etMaintenanceCost, etFreightCost,
            etLaborMargin, etProfitMargin, etTaxMargin, etLaborRate;

    // Radios (modo de mão de obra)
    private RadioGroup rgLaborMode;
    /**
     * Together with rgLaborMode, these select the labor mode; the mode then decides which labor
     * field is visible, which one is validated and which formula calcular uses.
     */
    private RadioButton rbLaborPercent, rbLaborHourly;

    // Outputs
    private TextView tvTimeDecimal, tvMaterialCost, tvEnergyCost, tvDepHour, tvDepTotal, tvMaint,
            tvBaseCost, tvLaborMarginValue, tvCostWithLabor, tvPriceWithProfit,
            tvTaxValue, tvFreight, tvFinalPrice;

    /**
     * Both buttons are dereferenced in onCreate without a null check, so the layout must provide
     * them.
     */
    private Button btnCalcular, btnLimpar;

    // Onboarding e formulário
    private SharedPreferences onboardingPrefs;
    /**
     * Holds one string per input field plus the labor mode. The tour flag lives in the separate
     * "onboarding" file, so clearing the form keeps it.
     */
    private SharedPreferences formPrefs;
    private static final String PREFS_FORM = "form_prefs";

    // Locale e formatador BRL
    private final Locale br = new Locale("pt", "BR");
    /**
     * A single pt-BR currency formatter used for every monetary output in calcular.
     */
    private final NumberFormat currency = NumberFormat.getCurrencyInstance(br);

    // Chaves de persistência
    private static final String K_WEIGHT = "weight";
    private static final String K_HOURS = "time_hours";
    private static final String K_MINS = "time_minutes";
    private static final String K_PRICEKG = "price_per_kg";
    private static final String K_ENERGY = "energy_cost";
    private static final String K_POWER = "power";
    private static final String K_FAIL = "failure_rate";
    private static final String K_PCOST = "printer_cost";
    private static final String K_DAILY = "daily_usage";
    private static final String K_LIFE = "printer_life";
    private static final String K_MAINT = "maintenance_cost";
    private static final String K_FREIGHT = "freight_cost";
    private static final String K_LABOR_MODE = "labor_mode"; // "percent" | "hourly"
    private static final String K_LABOR_PCT = "labor_margin";
    private static final String K_LABOR_RATE = "labor_rate"; // R$/h
    private static final String K_PROFIT = "profit_margin";
    private static final String K_TAX = "tax_margin";

    /**
     * Order matters here: views are bound first, preferences are opened before the mode listener
     * that writes to them, and the form is restored before the auto-save watchers exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every later step reads the view fields, so binding must come first.
        bindViews();

        onboardingPrefs = getSharedPreferences("onboarding", MODE_PRIVATE);
        // Must be assigned before wireLaborModeSwitcher, because the setChecked call there can
        // fire the listener, which writes to formPrefs.
        formPrefs = getSharedPreferences(PREFS_FORM, MODE_PRIVATE);

        // Registers the radio listener before loadForm, so restoring "hourly" also swaps which
        // labor field is visible.
        wireLaborModeSwitcher();
        // Runs before hookAutoSave, so the sixteen setText calls here do not each trigger a full
        // saveForm.
        loadForm();

        // Aceitar vírgula como decimal (arruma em tempo real substituindo por ponto)
        enableCommaAsDot(
                etPricePerKg, etEnergyCost, etPower, etMaintenanceCost,
                etFreightCost, etLaborMargin, etProfitMargin, etTaxMargin, etLaborRate
        );

        // Ajudas curtas (Toast)
        attachHelp(etWeight, "Digite o peso total em gramas informado pelo slicer.");
        // Each attachHelp call sets the field's single focus listener, replacing any earlier one.
        attachHelp(etTimeHours, "Horas totais de impressão. Para 2h30, coloque 2 aqui.");
        attachHelp(etTimeMinutes, "Minutos complementares (ex.: 30).");
        attachHelp(etPricePerKg, "Custo do filamento ou resina por kg.");
        attachHelp(etEnergyCost, "Valor do kWh conforme sua conta de luz.");
        attachHelp(etPower, "Consumo médio da impressora em watts.");
        attachHelp(etFailureRate, "Percentual para perdas/reimpressões (ex.: 10%).");
        attachHelp(etPrinterCost, "Preço da impressora para cálculo de depreciação.");
        attachHelp(etDailyUsage, "Horas de uso diário (ex.: 8h).");
        attachHelp(etPrinterLife, "Vida útil estimada em meses (ex.: 12).");
        attachHelp(etMaintenanceCost, "Custos extras de manutenção/peças (opcional).");
        attachHelp(etFreightCost, "Valor fixo de frete (opcional).");
        attachHelp(etLaborMargin, "Margem de mão de obra (%).");
        attachHelp(etLaborRate, "Custo/h do operador já com encargos (ex.: 8,79).");
        attachHelp(etProfitMargin, "Margem de lucro (%).");
        attachHelp(etTaxMargin, "Percentual de impostos aplicado.");

        // Coach marks (primeira vez)
        if (!onboardingPrefs.getBoolean("tour_done", false)) {
            // Not forced, so only finishing the sequence records tour_done; a canceled tour
            // appears again on the next launch.
            showCoachMarks(false);
        }
        // Reabrir tutorial segurando o título
        TextView title = findViewById(R.id.tvTitle);
        // The title view is optional here; without it the tour simply cannot be replayed.
        if (title != null) {
            title.setOnLongClickListener(v -> {
                // Forced replays never write the flag, which is already set by then.
                showCoachMarks(true);
                // Returning true consumes the long press so no click follows.
                return true;
            });
        }

        // Auto-save
        hookAutoSave();

        // Ações
        btnCalcular.setOnClickListener(v -> calcular());
        // Clears the form and its saved copy; see limparCampos.
        btnLimpar.setOnClickListener(v -> limparCampos());
    }

    /**
     * Looks up every view by id. The output TextViews and buttons are later used without null
     * checks, so their ids must exist in activity_main.
     */
    private void bindViews() {
        // Inputs
        etWeight = findViewById(R.id.etWeight);
        etTimeHours = findViewById(R.id.etTimeHours);
        etTimeMinutes = findViewById(R.id.etTimeMinutes);
        etPricePerKg = findViewById(R.id.etPricePerKg);
        etEnergyCost = findViewById(R.id.etEnergyCost);
        etPower = findViewById(R.id.etPower);
        etFailureRate = findViewById(R.id.etFailureRate);
        etPrinterCost = findViewById(R.id.etPrinterCost);
        etDailyUsage = findViewById(R.id.etDailyUsage);
        etPrinterLife = findViewById(R.id.etPrinterLife);
        etMaintenanceCost = findViewById(R.id.etMaintenanceCost);
        etFreightCost = findViewById(R.id.etFreightCost);
        etLaborMargin = findViewById(R.id.etLaborMargin);
        etProfitMargin = findViewById(R.id.etProfitMargin);
        etTaxMargin = findViewById(R.id.etTaxMargin);
        etLaborRate = findViewById(R.id.etLaborRate);

        // Radios
        rgLaborMode = findViewById(R.id.rgLaborMode);
        rbLaborPercent = findViewById(R.id.rbLaborPercent);
        rbLaborHourly = findViewById(R.id.rbLaborHourly);

        // Outputs
        tvTimeDecimal = findViewById(R.id.tvTimeDecimal);
        tvMaterialCost = findViewById(R.id.tvMaterialCost);
        tvEnergyCost = findViewById(R.id.tvEnergyCost);
        tvDepHour = findViewById(R.id.tvDepHour);
        tvDepTotal = findViewById(R.id.tvDepTotal);
        tvMaint = findViewById(R.id.tvMaint);
        tvBaseCost = findViewById(R.id.tvBaseCost);
        tvLaborMarginValue = findViewById(R.id.tvLaborMarginValue);
        tvCostWithLabor = findViewById(R.id.tvCostWithLabor);
        tvPriceWithProfit = findViewById(R.id.tvPriceWithProfit);
        tvTaxValue = findViewById(R.id.tvTaxValue);
        tvFreight = findViewById(R.id.tvFreight);
        tvFinalPrice = findViewById(R.id.tvFinalPrice);

        // Botões
        btnCalcular = findViewById(R.id.btnCalcular);
        btnLimpar = findViewById(R.id.btnLimpar);
    }

    /**
     * Shows exactly one of the two labor fields and persists the mode each time the radio
     * selection changes.
     */
    private void wireLaborModeSwitcher() {
        // Without the group there is no listener and no default, so both fields keep their layout
        // visibility.
        if (rgLaborMode == null) return;

        rgLaborMode.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than the hourly button counts as percent mode.
            boolean isHourly = (checkedId == R.id.rbLaborHourly);

            if (etLaborRate != null) {
                etLaborRate.setVisibility(isHourly ? View.VISIBLE : View.GONE);
            }
            if (etLaborMargin != null) {
                etLaborMargin.setVisibility(isHourly ? View.GONE : View.VISIBLE);
            }
            // The mode is written here rather than in saveForm, so it is saved even when no text
            // changes.
            formPrefs.edit().putString(K_LABOR_MODE, isHourly ? "hourly" : "percent").apply();
        });

        // Padrão: % (MVA)
        if (rbLaborPercent != null) rbLaborPercent.setChecked(true);
        // Set explicitly because setChecked on an already-checked button fires no change event.
        if (etLaborRate != null) etLaborRate.setVisibility(View.GONE);
        if (etLaborMargin != null) etLaborMargin.setVisibility(View.VISIBLE);
    }

    /* ===== Aceitar vírgula como decimal ===== */
    private void enableCommaAsDot(EditText... fields) {
        // Null entries are skipped individually below.
        if (fields == null) return;
        for (EditText et : fields) {
            if (et == null) continue;

            // Restricts input to digits, dot and comma; no minus sign can be typed in these
            // fields.
            et.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
            et.addTextChangedListener(new TextWatcher() {
                // Kept per field, since each field gets its own watcher instance.
                private boolean selfChange = false;

                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override public void afterTextChanged(Editable s) {
                    // The setText below re-enters afterTextChanged; this flag stops that
                    // recursion.
                    if (selfChange) return;
                    String txt = s.toString();
                    if (txt.contains(",")) {
                        // Read before setText, which resets the cursor; getSelectionStart can
                        // return -1, hence the clamp below.
                        int sel = et.getSelectionStart();
                        // Replaces every comma, so "1,5" becomes "1.5", while "1,2,3" becomes
                        // "1.2.3", which getDouble then reads as 0.
                        String replaced = txt.replace(',', '.');
                        selfChange = true;
                        // setText also fires the field's other watchers, including auto-save,
                        // which reads the converted dot form.
                        et.setText(replaced);
                        // The replacement has the same length, so the old cursor position still
                        // fits; the clamp keeps it within 0..length.
                        int newSel = Math.min(replaced.length(), Math.max(0, sel));
                        et.setSelection(newSel);
                        selfChange = false;
                    }
                }
            });
        }
    }
    /* ===== Fim vírgula ===== */

    private void attachHelp(EditText editText, String message) {
        // Shows the hint each time the field gains focus, not just the first time.
        if (editText == null) return;
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        });
    }

    /** Watchers de auto-save nos campos. */
    private void hookAutoSave() {
        // One watcher instance is shared by all sixteen fields, and any edit rewrites every saved
        // key.
        TextWatcher w = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int c) {}
            @Override public void afterTextChanged(Editable s) { saveForm(); }
        };
        addW(etWeight, w); addW(etTimeHours, w); addW(etTimeMinutes, w);
        addW(etPricePerKg, w); addW(etEnergyCost, w); addW(etPower, w);
        addW(etFailureRate, w); addW(etPrinterCost, w); addW(etDailyUsage, w);
        addW(etPrinterLife, w); addW(etMaintenanceCost, w); addW(etFreightCost, w);
        addW(etLaborMargin, w); addW(etProfitMargin, w); addW(etTaxMargin, w);
        addW(etLaborRate, w);
    }

    /**
     * Skips fields missing from the layout.
     */
    private void addW(EditText et, TextWatcher w) {
        if (et != null) et.addTextChangedListener(w);
    }

    /** Salva o conteúdo dos campos. */
    private void saveForm() {
        // Writes all sixteen text fields on each call, empty ones included; apply() commits in the
        // background.
        SharedPreferences.Editor ed = formPrefs.edit();
        ed.putString(K_WEIGHT, getText(etWeight));
        ed.putString(K_HOURS, getText(etTimeHours));
        ed.putString(K_MINS, getText(etTimeMinutes));
        ed.putString(K_PRICEKG, getText(etPricePerKg));
        ed.putString(K_ENERGY, getText(etEnergyCost));
        ed.putString(K_POWER, getText(etPower));
        ed.putString(K_FAIL, getText(etFailureRate));
        ed.putString(K_PCOST, getText(etPrinterCost));
        ed.putString(K_DAILY, getText(etDailyUsage));
        ed.putString(K_LIFE, getText(etPrinterLife));
        ed.putString(K_MAINT, getText(etMaintenanceCost));
        ed.putString(K_FREIGHT, getText(etFreightCost));
        ed.putString(K_LABOR_PCT, getText(etLaborMargin));
        ed.putString(K_PROFIT, getText(etProfitMargin));
        ed.putString(K_TAX, getText(etTaxMargin));
        ed.putString(K_LABOR_RATE, getText(etLaborRate));
        ed.apply();
    }

    /** Restaura o conteúdo salvo. */
    private void loadForm() {
        // Absent keys default to "", so a first launch shows empty fields.
        setText(etWeight, formPrefs.getString(K_WEIGHT, ""));
        setText(etTimeHours, formPrefs.getString(K_HOURS, ""));
        setText(etTimeMinutes, formPrefs.getString(K_MINS, ""));
        setText(etPricePerKg, formPrefs.getString(K_PRICEKG, ""));
        setText(etEnergyCost, formPrefs.getString(K_ENERGY, ""));
        setText(etPower, formPrefs.getString(K_POWER, ""));
        setText(etFailureRate, formPrefs.getString(K_FAIL, ""));
        setText(etPrinterCost, formPrefs.getString(K_PCOST, ""));
        setText(etDailyUsage, formPrefs.getString(K_DAILY, ""));
        setText(etPrinterLife, formPrefs.getString(K_LIFE, ""));
        setText(etMaintenanceCost, formPrefs.getString(K_MAINT, ""));
        setText(etFreightCost, formPrefs.getString(K_FREIGHT, ""));
        setText(etLaborMargin, formPrefs.getString(K_LABOR_PCT, ""));
        setText(etProfitMargin, formPrefs.getString(K_PROFIT, ""));
        setText(etTaxMargin, formPrefs.getString(K_TAX, ""));
        setText(etLaborRate, formPrefs.getString(K_LABOR_RATE, ""));

        // Any stored value other than "hourly", including none, restores percent mode.
        String mode = formPrefs.getString(K_LABOR_MODE, "percent");
        if ("hourly".equals(mode)) {
            // The radio listener is already wired, so this also updates field visibility and
            // rewrites the same mode.
            if (rbLaborHourly != null) rbLaborHourly.setChecked(true);
        } else {
            if (rbLaborPercent != null) rbLaborPercent.setChecked(true);
        }
    }

    /**
     * A missing view is saved as "".
     */
    private String getText(EditText et) { return et == null ? "" : et.getText().toString(); }
    /**
     * A null stored value is shown as an empty field.
     */
    private void setText(EditText et, String v) { if (et != null) et.setText(v == null ? "" : v); }

    /** Validação de campos obrigatórios. */
    private boolean validateRequired() {
        // Treats empty, unparseable or exactly-zero text as missing. Negative numbers pass, and
        // the field must not be null.
        Predicate<EditText> emptyOrZero = et -> {
            // Converts a comma to a dot here as well, so "0,0" counts as zero even in fields
            // without the comma watcher.
            String s = et.getText().toString().trim().replace(",", ".");
            if (s.isEmpty()) return true;
            try { return Double.parseDouble(s) == 0.0; } catch (NumberFormatException e) { return true; }
        };

        // Checks stop at the first failure, so only one field shows an error and takes focus per
        // attempt.
        if (emptyOrZero.test(etWeight)) { etWeight.setError("Obrigatório"); etWeight.requestFocus(); return false; }
        boolean horasZ = emptyOrZero.test(etTimeHours);
        boolean minsZ = emptyOrZero.test(etTimeMinutes);
        // Time needs only one non-zero part: 0 h with 45 min passes, while empty hours with 0 min
        // fails.
        if (horasZ && minsZ) {
            etTimeHours.setError("Informe horas ou minutos");
            etTimeHours.requestFocus();
            return false;
        }
        if (emptyOrZero.test(etPricePerKg))    { etPricePerKg.setError("Obrigatório");    etPricePerKg.requestFocus(); return false; }
        if (emptyOrZero.test(etEnergyCost))    { etEnergyCost.setError("Obrigatório");    etEnergyCost.requestFocus(); return false; }
        if (emptyOrZero.test(etPower))         { etPower.setError("Obrigatório");         etPower.requestFocus();      return false; }
        if (emptyOrZero.test(etPrinterCost))   { etPrinterCost.setError("Obrigatório");   etPrinterCost.requestFocus();return false; }
        if (emptyOrZero.test(etDailyUsage))    { etDailyUsage.setError("Obrigatório");    etDailyUsage.requestFocus(); return false; }
        if (emptyOrZero.test(etPrinterLife))   { etPrinterLife.setError("Obrigatório");   etPrinterLife.requestFocus(); return false; }

        // Same mode test as calcular, so validation and the formula always agree.
        boolean isHourly = rgLaborMode != null && rgLaborMode.getCheckedRadioButtonId() == R.id.rbLaborHourly;

        if (isHourly) {
            if (emptyOrZero.test(etLaborRate)) {
                etLaborRate.setError("Obrigatório (R$/h)");
                etLaborRate.requestFocus();
                return false;
            }
        } else {
            // In percent mode the labor margin must lie strictly between 0 and 100. For example,
            // 100 is rejected because calcular divides by 1 - margin/100.
            double labor = getDouble(etLaborMargin);
            if (labor <= 0 || labor >= 100) {
                etLaborMargin.setError("Use um valor entre 1 e 99");
                etLaborMargin.requestFocus();
                return false;
            }
        }

        // Same open range for profit, for the same division. Failure, maintenance, freight and tax
        // may be left empty and are then read as 0.
        double profit = getDouble(etProfitMargin);
        if (profit <= 0 || profit >= 100) { etProfitMargin.setError("Use um valor entre 1 e 99"); etProfitMargin.requestFocus(); return false; }

        return true;
    }

    /** Cálculo principal. */
    private void calcular() {
        // Nothing is read or rendered unless every required field passes.
        if (!validateRequired()) { Toast.makeText(this, "Preencha os campos obrigatórios (*)", Toast.LENGTH_SHORT).show(); return; }

        // Leitura de inputs
        double weightG = getDouble(etWeight);
        // Each value goes through getDouble, so optional empty fields become 0.
        double hours = getDouble(etTimeHours);
        double minutes = getDouble(etTimeMinutes);
        double pricePerKg = getDouble(etPricePerKg);
        double tarifKwh = getDouble(etEnergyCost);
        double powerW = getDouble(etPower);
        double failurePct = getDouble(etFailureRate);
        double printerPrice = getDouble(etPrinterCost);
        double dailyHours = getDouble(etDailyUsage);
        double lifeMonths = getDouble(etPrinterLife);
        double maintenance = getDouble(etMaintenanceCost);
        double freight = getDouble(etFreightCost);
        double laborMargin = getDouble(etLaborMargin);
        double laborRateH = getDouble(etLaborRate);
        double marginPct = getDouble(etProfitMargin);
        double taxPct = getDouble(etTaxMargin);

        // Tempo total em horas decimais
        double timeHours = hours + (minutes / 60.0);
        // For example, 2 h and 30 min gives 2.5 h, shown in pt-BR as "2,50".
        tvTimeDecimal.setText("Tempo total (h dec.): " + String.format(br, "%.2f", timeHours));

        // Custos
        double custoMaterial = (weightG / 1000.0) * pricePerKg;
        // Watts to kW. For example, 200 W for 2.5 h is 0.5 kWh, which at 0.80 per kWh costs 0.40;
        // 150 g of material at 120 per kg costs 18.00.
        double consumoKW = (powerW / 1000.0);
        double consumoEnergia = consumoKW * timeHours;
        double custoEnergia = consumoEnergia * tarifKwh;

        // A month counts as 30 days. For example, 8 h/day over 12 months gives 2880 h of printer
        // life.
        double horasTotaisImpressora = (dailyHours * 30.0) * lifeMonths;
        // Guards the division below against a zero or negative total.
        if (horasTotaisImpressora <= 0) { toast("Vida útil (meses) e uso diário precisam ser > 0."); return; }
        // For example, a 3000 printer over 2880 h costs about 1.0417 per hour, or about 2.60 for a
        // 2.5 h job.
        double depHora = printerPrice / horasTotaisImpressora;
        double custoDepreciacao = depHora * timeHours;

        // A 10% failure rate gives a factor of 1.10.
        double fatorFalha = 1.0 + (failurePct / 100.0);
        // Maintenance falls inside the failure allowance, but freight does not. For example, (18 +
        // 0.40 + 2.60 + 0) × 1.10 = 23.10.
        double custoBase = (custoMaterial + custoEnergia + custoDepreciacao + maintenance) * fatorFalha;

        // Mão de obra: % (MVA) vs R$/h
        boolean isHourly = rgLaborMode != null && rgLaborMode.getCheckedRadioButtonId() == R.id.rbLaborHourly;
        double valorMaoObra;
        double custoComMaoObra;

        // Hourly labor is the rate times print time. For example, 8.79 × 2.5 = 21.975 is added to
        // the base cost.
        if (isHourly) {
            valorMaoObra = laborRateH * timeHours;
            custoComMaoObra = custoBase + valorMaoObra;
        } else {
            // Repeats the validation range because the division below needs 1 - margin/100 to stay
            // above 0.
            if (laborMargin <= 0 || laborMargin >= 100) { toast("Margem de mão de obra deve estar entre 0% e 100%."); return; }
            // A margin on the resulting price, not a markup. For example, 30% gives 23.10 / 0.70 =
            // 33.00, so labor is 9.90, which is 30% of 33.00.
            custoComMaoObra = custoBase / (1.0 - (laborMargin / 100.0));
            valorMaoObra = custoComMaoObra - custoBase;
        }

        // Rechecked for the same reason as the labor margin.
        if (marginPct <= 0 || marginPct >= 100) { toast("Margem de lucro deve estar entre 0% e 100%."); return; }
        // Also a margin on price. For example, 25% gives 33.00 / 0.75 = 44.00.
        double precoComLucro = custoComMaoObra / (1.0 - (marginPct / 100.0));
        // Tax is a share added on top of the price with profit; any value outside 0..100 is
        // treated as no tax. For example, 10% of 44.00 is 4.40.
        double impostos = (taxPct > 0 && taxPct < 100) ? (taxPct / 100.0) * precoComLucro : 0.0;
        // Freight is added last and is never taxed. For example, 44.00 + 4.40 + 0 = 48.40.
        double precoFinal = precoComLucro + impostos + freight;

        // Renderização
        tvMaterialCost.setText("Custo de material: " + currency.format(custoMaterial));
        // Every monetary output uses the same pt-BR currency formatter.
        tvEnergyCost.setText("Custo de energia: " + currency.format(custoEnergia));
        tvDepHour.setText("Depreciação/h: " + currency.format(depHora));
        tvDepTotal.setText("Depreciação total: " + currency.format(custoDepreciacao));
        tvMaint.setText("Manutenção: " + currency.format(maintenance));
        tvBaseCost.setText("Custo total base (c/ falhas): " + currency.format(custoBase));
        // The label changes with the mode, since hourly mode shows a labor amount rather than a
        // margin.
        tvLaborMarginValue.setText((isHourly ? "Mão de obra (R$): " : "Margem mão de obra (R$): ") + currency.format(valorMaoObra));
        tvCostWithLabor.setText("Custo com mão de obra: " + currency.format(custoComMaoObra));
        tvPriceWithProfit.setText("Preço com lucro: " + currency.format(precoComLucro));
        tvTaxValue.setText("Impostos: " + currency.format(impostos));
        tvFreight.setText("Frete: " + currency.format(freight));
        tvFinalPrice.setText("Preço final total: " + currency.format(precoFinal));
    }

    /**
     * Resets the inputs, the labor mode, the outputs and the saved form.
     */
    private void limparCampos() {
        // Each cleared field fires auto-save, which writes empty strings that the clear() further
        // below removes.
        clear(etWeight, etTimeHours, etTimeMinutes, etPricePerKg, etEnergyCost, etPower,
                etFailureRate, etPrinterCost, etDailyUsage, etPrinterLife, etMaintenanceCost,
                etFreightCost, etLaborMargin, etProfitMargin, etTaxMargin, etLaborRate);

        // Fires the radio listener only if hourly was checked; the visibility lines cover the case
        // where nothing changes.
        if (rbLaborPercent != null) rbLaborPercent.setChecked(true);
        if (etLaborRate != null) etLaborRate.setVisibility(View.GONE);
        if (etLaborMargin != null) etLaborMargin.setVisibility(View.VISIBLE);

        tvTimeDecimal.setText("Tempo total (h dec.): -");
        tvMaterialCost.setText("Custo de material: -");
        tvEnergyCost.setText("Custo de energia: -");
        tvDepHour.setText("Depreciação/h: -");
        tvDepTotal.setText("Depreciação total: -");
        tvMaint.setText("Manutenção: -");
        tvBaseCost.setText("Custo total base (c/ falhas): -");
        // Reset to the percent-mode wording, matching the mode set above.
        tvLaborMarginValue.setText("Margem mão de obra (R$): -");
        tvCostWithLabor.setText("Custo com mão de obra: -");
        tvPriceWithProfit.setText("Preço com lucro: -");
        tvTaxValue.setText("Impostos: -");
        tvFreight.setText("Frete: -");
        tvFinalPrice.setText("Preço final total: -");

        // Removes every key, including the labor mode, so the next line writes it back; both edits
        // apply in order.
        formPrefs.edit().clear().apply();
        formPrefs.edit().putString(K_LABOR_MODE, "percent").apply();

        Toast.makeText(this, "Campos limpos.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clearing triggers the fields' text watchers just like typing does.
     */
    private void clear(EditText... ets) { if (ets == null) return; for (EditText et : ets) if (et != null) et.setText(""); }

    /**
     * A null view, empty text or unparseable text all read as 0, which validation then treats as
     * missing.
     */
    private double getDouble(EditText et) {
        if (et == null) return 0;
        String s = et.getText().toString().trim().replace(",", ".");
        if (s.isEmpty()) return 0;
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return 0; }
    }

    /**
     * Short-duration toast helper used for the calculation errors.
     */
    private void toast(String msg) { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show(); }

    /** Coach marks (tutorial). */
    private void showCoachMarks(boolean forced) {
        // The tour visits the views in the listed order; every step can be dismissed by tapping
        // outside it.
        TapTargetSequence seq = new TapTargetSequence(this)
                .targets(
                        TapTarget.forView(etWeight, "Peso do material (g)", "Digite o peso total em gramas informado pelo slicer.")
                                .cancelable(true).transparentTarget(true).targetRadius(48),
                        TapTarget.forView(etTimeHours, "Tempo (horas)", "Horas totais de impressão. Para 2h30, coloque 2 aqui…")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etTimeMinutes, "Tempo (minutos)", "…e aqui os minutos restantes (ex.: 30).")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etPricePerKg, "Preço por kg (R$)", "Custo do filamento/resina por kg.")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etEnergyCost, "Energia (R$/kWh)", "Valor do kWh da sua conta de luz.")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etPower, "Potência (W)", "Consumo médio da impressora em watts.")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etFailureRate, "Falhas (%)", "Percentual para cobrir perdas/reimpressões (ex.: 10%).")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etPrinterCost, "Impressora (R$)", "Quanto custou o equipamento (depreciação).")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etDailyUsage, "Uso diário (h)", "Horas por dia que a impressora trabalha (ex.: 8).")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etPrinterLife, "Vida útil (meses)", "Meses para amortizar o equipamento.")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etMaintenanceCost, "Manutenção (R$)", "Custos extras de manutenção/peças (opcional).")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etFreightCost, "Frete (R$)", "Valor fixo de entrega (opcional).")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(rgLaborMode, "Modo de mão de obra", "Escolha entre % (MVA) ou R$/h do operador.")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etLaborMargin, "Mão de obra (%)", "Use entre 1 e 99%.")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etLaborRate, "Custo operador (R$/h)", "Informe R$/h com encargos (ex.: 8,79).")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etProfitMargin, "Lucro (%)", "Margem de lucro sobre o custo com mão de obra.")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(etTaxMargin, "Impostos (%)", "Percentual de tributos aplicado ao preço.")
                                .cancelable(true).transparentTarget(true),
                        TapTarget.forView(btnCalcular, "Calcular", "Toque aqui para ver o resultado. O preço final sai no topo.")
                                .cancelable(true).transparentTarget(true)
                )
                .listener(new TapTargetSequence.Listener() {
                    // Finishing always shows the replay hint, but only a first-run tour marks
                    // itself done.
                    @Override public void onSequenceFinish() {
                        if (!forced) onboardingPrefs.edit().putBoolean("tour_done", true).apply();
                        toast("Dica: segure o título para rever o tour.");
                    }
                    @Override public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) { }
                    // Canceling records nothing, so an unfinished first-run tour starts again on
                    // the next launch.
                    @Override public void onSequenceCanceled(TapTarget lastTarget) { }
                });
        // Shown over the current activity window.
        seq.start();
    }
}
