package colormodel;

import android.graphics.Color;

import app.graphics.ColorUtils;
import app.layout.AppUtils;

public final class CamColor {
	public final float hue;
	public final float chroma;
	public final float lightness;
	public final float brightness;
	public final float astar;
	public final float bstar;

	public CamColor(float hue, float chroma, float lightness, float brightness, float astar, float bstar) {
		this.hue = hue;
		this.chroma = chroma;
		this.lightness = lightness;
		this.brightness = brightness;
		this.astar = astar;
		this.bstar = bstar;
	}

	/**
	 * Create a CAM16 color from a color in the standard sRGB color space.
	 * 
	 * @param argb ARGB representation of a color.
	 * @return CAM16 color
	 */
	public static CamColor fromInt(int argb) {

		float alpha, beta, alphaChroma, mScaled;
		float hueRadians;
		final ViewingConditions vc = ViewingConditions.DEFAULT;

		float red = (float) AppUtils.channelToLuminance(Color.red(argb));
		float green = (float) AppUtils.channelToLuminance(Color.green(argb));
		float blue = (float) AppUtils.channelToLuminance(Color.blue(argb));

		// Convert into XYZ coordinates under D65 illuminant.
		float x = red * AppUtils.srgbToXyz[0][0] + green * AppUtils.srgbToXyz[0][1] + blue * AppUtils.srgbToXyz[0][2];
		float y = red * AppUtils.srgbToXyz[1][0] + green * AppUtils.srgbToXyz[1][1] + blue * AppUtils.srgbToXyz[1][2];
		float z = red * AppUtils.srgbToXyz[2][0] + green * AppUtils.srgbToXyz[2][1] + blue * AppUtils.srgbToXyz[2][2];

		// Convert XYZ value to cone responses
		float[] rgbCone = new float[] { AppUtils.bradfordCone[0][0] * x + AppUtils.bradfordCone[0][1] * y + AppUtils.bradfordCone[0][2] * z, AppUtils.bradfordCone[1][0] * x + AppUtils.bradfordCone[1][1] * y + AppUtils.bradfordCone[1][2] * z, AppUtils.bradfordCone[2][0] * x + AppUtils.bradfordCone[2][1] * y + AppUtils.bradfordCone[2][2] * z };

		// Scale the cone responses by the viewing conditions' adaptation factors
		float rD = vc.rgbD[0] * rgbCone[0];
		float gD = vc.rgbD[1] * rgbCone[1];
		float bD = vc.rgbD[2] * rgbCone[2];

		// handle FL function
		float rAF = (float) Math.pow(Math.abs(rD) * vc.fl / 100.0, 0.42);
		float gAF = (float) Math.pow(Math.abs(gD) * vc.fl / 100.0, 0.42);
		float bAF = (float) Math.pow(Math.abs(bD) * vc.fl / 100.0, 0.42);

		// nonlinear compression of the adapted cone responses
		float rA = (float) (Math.signum(rD) * 400.0f * rAF / (rAF + 27.13f));
		float gA = (float) (Math.signum(gD) * 400.0f * gAF / (gAF + 27.13f));
		float bA = (float) (Math.signum(bD) * 400.0f * bAF / (bAF + 27.13f));
		// a
		alpha = (float) (11.0 * rA + -12.0 * gA + bA) / 11.0f;
		// b
		beta = (float) (rA + gA - 2.0 * bA) / 9.0f;
		float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
		float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;

		// get hue in degrees
		float hue = (float) Math.atan2(beta, alpha) * 180.0f / (float) Math.PI;

		// atan2 yields -180 to 180 degrees, so wrapping puts hue in [0, 360). For example, -30
		// becomes 330.
		if (hue < 0) {
			hue += 360;
		} else if (hue >= 360) {
			hue -= 360;
		}

		hueRadians = (float) Math.PI * hue / 180.0f;

		float ac = p2 * vc.nbb;
		float j = (float) Math.pow(ac / vc.aw, vc.c * vc.z) * 100.0f;
		Math.sqrt(j / 100.0f);

		float huePrime = (hue < 20.14) ? 360.0f + hue : hue;
		float eHue = 0.25f * (float) (Math.cos(huePrime * Math.PI / 180.0 + 2.0) + 3.8);
		float p1 = eHue * 3846.1538f * vc.nc * vc.ncb;
		float t = p1 * (float) Math.sqrt(alpha * alpha + beta * beta) / (u + 0.305f);
		float alpha_0 = (float) Math.pow(1.64 - Math.pow(0.29, vc.n), 0.73);
		float alpha_1 = (float) Math.pow(t, 0.9);
		alpha_0 = alpha_0 * alpha_1;

		// Chroma is the colorfulness term scaled by sqrt(J / 100).
		alphaChroma = alpha_0 * (float) (Math.sqrt(j / 100.0));

		mScaled = (vc.mScale * alphaChroma);
		Math.sqrt(alpha_0 * vc.c / (vc.aw + 4.0f));

		// M* = ln(1 + 0.0228 M) / 0.0228, where 43.85965 is 1/0.0228. For example, M = 10 gives
		// ln(1.228) * 43.86 ≈ 9.0.
		float mstar = (float) Math.log(mScaled * 0.0228f + 1.0f) * 43.85965f;
		float astar = mstar * (float) Math.cos(hueRadians);
		float bstar = mstar * (float) Math.sin(hueRadians);

		// The brightness field holds 1.7J / (1 + 0.007J). For example, J = 50 gives 85 / 1.35 ≈
		// 63.0.
		return new CamColor(hue, alphaChroma, j, 1.7f * j / (0.007f * j + 1.0f), astar, bstar);
	}

	/**
	 * Create a CAM color from lightness, chroma, and hue coordinates. The a* and b* coordinates
	 * are computed from chroma and hue under the default viewing conditions.
	 *
	 * @param lstar CAM lightness J
	 * @param cstar CAM chroma
	 * @param hue CAM hue in degrees
	 */
	public static CamColor fromJch(float lstar, float cstar, float hue) {

		// Chroma is scaled straight into M, and brightness uses the same 1.7J / (1 + 0.007J) form
		// as fromInt.
		final ViewingConditions vc = ViewingConditions.DEFAULT;
		float mScaled;
		float hueRadians;

		double lightnessRatio = lstar / 100.0;
		Math.sqrt(lightnessRatio);

		mScaled = (vc.mScale * cstar);
		Math.sqrt(cstar / (float) Math.sqrt(lightnessRatio) * vc.c / (vc.aw + 4.0f));
		float mstar = (float) Math.log(mScaled * 0.0228 + 1.0) * 43.85965f;
		hueRadians = (float) Math.PI * hue / 180.0f;
		float astar = mstar * (float) Math.cos(hueRadians);
		float bstar = mstar * (float) Math.sin(hueRadians);

		return new CamColor(hue, cstar, lstar, 1.7f * lstar / (0.007f * lstar + 1.0f), astar, bstar);
	}

	/**
	 * Convert a CAM16 color to an ARGB color.
	 * 
	 * @param viewingConditions Information about the environment where the color was observed.
	 * @return ARGB representation of color, using the srgb color space.
	 */

	public final int toInt(ViewingConditions viewingConditions) {
		// This uses the viewing conditions passed in, while fromInt and fromJch always use
		// DEFAULT. Pass DEFAULT to invert fromInt.
		float lstar = this.lightness;
		float hueR = hue;

		float alpha;
		// With zero chroma or lightness alpha is 0, which avoids a division by sqrt(0).
		if (chroma == 0.0 || lightness == 0.0) {
			alpha = 0.0f;
		} else {
			alpha = chroma / (float) Math.sqrt(lightness / 100.0);
		}

		// The exponent 1/0.9 undoes the pow(t, 0.9) applied in fromInt.
		float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73), 1.1111111111111112);
		float hRad = hueR * (float) Math.PI / 180.0f;
		float eHue = 0.25f * (float) (Math.cos(hRad + 2.0) + 3.8);
		float ac = viewingConditions.aw * (float) Math.pow(lstar / 100.0, 1.0 / viewingConditions.c / viewingConditions.z);
		float p1 = eHue * 3846.1538f * viewingConditions.nc * viewingConditions.ncb;
		float p2 = ac / viewingConditions.nbb;
		float hSin = (float) Math.sin(hRad);
		float hCos = (float) Math.cos(hRad);

		float gamma = 23.0f * (p2 + 0.305f) * t / (23.0f * p1 + 11.0f * t * hCos + 108.0f * t * hSin);
		float a = gamma * hCos;
		float b = gamma * hSin;
		float r = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
		float g = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
		float s = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;

		// This inverts the compression 400x / (x + 27.13), and the exponent 1/0.42 undoes the 0.42
		// power. Responses of magnitude above 400 make the base negative, so it is clamped to 0.
		float rCBase = (float) Math.max(0.0, Math.abs(r) * 27.13 / (400.0 - Math.abs(r)));
		float rC = Math.signum(r) * (100.0f / viewingConditions.fl) * (float) Math.pow(rCBase, 2.380952380952381);
		float gCBase = (float) Math.max(0.0, Math.abs(g) * 27.13 / (400.0 - Math.abs(g)));
		float gC = Math.signum(g) * (100.0f / viewingConditions.fl) * (float) Math.pow(gCBase, 2.380952380952381);
		float bC = Math.signum(s) * (100.0f / viewingConditions.fl) * (float) Math.pow((float) Math.max(0.0, Math.abs(s) * 27.13 / (400.0 - Math.abs(s))), 2.380952380952381);
		// Undoes the rgbD adaptation scaling applied in fromInt.
		float rF = rC / viewingConditions.rgbD[0];
		float gF = gC / viewingConditions.rgbD[1];
		float bF = bC / viewingConditions.rgbD[2];

		// Convert cone responses back to XYZ
		float x = AppUtils.coneToXyz[0][0] * rF + AppUtils.coneToXyz[0][1] * gF + AppUtils.coneToXyz[0][2] * bF;
		float y = AppUtils.coneToXyz[1][0] * rF + AppUtils.coneToXyz[1][1] * gF + AppUtils.coneToXyz[1][2] * bF;
		float z = AppUtils.coneToXyz[2][0] * rF + AppUtils.coneToXyz[2][1] * gF + AppUtils.coneToXyz[2][2] * bF;

		return ColorUtils.xyzToColor(x, y, z);
	}

}
