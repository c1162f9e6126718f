package com.example.calc3d;

public final class R {

    private R() {
    }

    public static final class color {
        public static int grayBackground = 2131034205;
        public static int panelLight = 2131034864;
        public static int panelStroke = 2131034865;
        public static int purple_500 = 2131034874;
        public static int teal_700 = 2131034887;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_calculator_panel = 2131165307;
        public static int bg_intro_gradient = 2131165308;
        public static int ic_android_black_24dp = 2131165322;
        public static int ic_launcher_background = 2131165333;
        public static int ic_launcher_foreground = 2131165334;
        public static int ic_rondi3d_logo = 2131165342;
        public static int rondi_caricatura = 2131165417;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnCalculadora = 2131230818;
        public static int btnCalcular = 2131230819;
        public static int btnDonate = 2131230820;
        public static int btnInstagram = 2131230821;
        public static int btnLimpar = 2131230822;

        public static int etDailyUsage = 2131230905;
        public static int etEnergyCost = 2131230906;
        public static int etFailureRate = 2131230907;
        public static int etFreightCost = 2131230908;
        public static int etLaborMargin = 2131230909;
        public static int etLaborRate = 2131230910;
        public static int etMaintenanceCost = 2131230911;
        public static int etPower = 2131230912;
        public static int etPricePerKg = 2131230913;
        public static int etPrinterCost = 2131230914;
        public static int etPrinterLife = 2131230915;
        public static int etProfitMargin = 2131230916;
        public static int etTaxMargin = 2131230917;
        public static int etTimeHours = 2131230918;
        public static int etTimeMinutes = 2131230919;
        public static int etWeight = 2131230920;

        public static int imgCreator = 2131230962;

        public static int rbLaborHourly = 2131231100;
        public static int rbLaborPercent = 2131231101;

        public static int rgLaborMode = 2131231105;

        public static int tvBaseCost = 2131231222;
        public static int tvCostWithLabor = 2131231223;
        public static int tvDepHour = 2131231224;
        public static int tvDepTotal = 2131231225;
        public static int tvEnergyCost = 2131231226;
        public static int tvFinalPrice = 2131231227;
        public static int tvFreight = 2131231228;
        public static int tvIntroSubtitle = 2131231229;
        public static int tvIntroTitle = 2131231230;
        public static int tvLaborMarginValue = 2131231231;
        public static int tvLegend = 2131231232;
        public static int tvMaint = 2131231233;
        public static int tvMaterialCost = 2131231234;
        public static int tvPriceWithProfit = 2131231235;
        public static int tvTaxValue = 2131231236;
        public static int tvTimeDecimal = 2131231237;
        public static int tvTitle = 2131231238;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_intro = 2131427356;
        public static int activity_main = 2131427357;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int peso_do_material_g = 2131689645;

        public static int lbl_base_cost = 2131689527;
        public static int lbl_cost_with_labor = 2131689528;
        public static int lbl_dep_hour = 2131689529;
        public static int lbl_dep_total = 2131689530;
        public static int lbl_energy_cost = 2131689531;
        public static int lbl_final_price = 2131689532;
        public static int lbl_freight = 2131689533;
        public static int lbl_labor_margin_value = 2131689534;
        public static int lbl_maint = 2131689535;
        public static int lbl_material_cost = 2131689536;
        public static int lbl_price_with_profit = 2131689537;
        public static int lbl_tax_value = 2131689538;
        public static int lbl_time_decimal = 2131689539;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Calc3D = 2131755097;
        public static int Theme_Calc3D = 2131755554;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }
}
