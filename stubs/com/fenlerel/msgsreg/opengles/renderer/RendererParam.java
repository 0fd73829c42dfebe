/* Stand-in for the GL renderer (opengles.renderer), which cannot run here: no GL context. */
package com.fenlerel.msgsreg.opengles.renderer;

/** Parameters of a program. */
public class RendererParam {

    public static class NumericParam extends RendererParam {
        private final int defaultPercent;
        private int percent;

        public NumericParam(int defaultPercent) {
            this.defaultPercent = this.percent = defaultPercent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public int getPercent() {
            return percent;
        }

        public int getDefaultPercent() {
            return defaultPercent;
        }
    }

    public static class ColorSmartParam extends RendererParam {
        private final int defaultColor;
        private Integer value;

        public ColorSmartParam(int defaultColor) {
            this.defaultColor = defaultColor;
            this.value = defaultColor;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        public int getDefaultColor() {
            return defaultColor;
        }
    }
}
