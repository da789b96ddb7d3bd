package com.FenroZo;

/**
 * Finds a whistle in 8 kHz mono 16-bit PCM. Each call looks at the first 1600 samples (200 ms) in
 * blocks of 320 samples (40 ms, 25 Hz per bin). A block is tonal when one peak between 800 Hz and
 * 3500 Hz (with its two neighbour bins) holds most of the block's energy and is loud enough. A
 * whistle is a run of tonal blocks whose peak stays steady, carried over from one call to the next.
 * Sensitivity 5 takes the faintest and shortest whistle, 1 the loudest and longest.
 */
public class WhistleDetectorEngine {

	private static final int SAMPLES_PER_READ = 1600;
	private static final int BLOCK = 320;
	private static final int FIRST_BIN = 32;	// 800 Hz
	private static final int LAST_BIN = 140;	// 3500 Hz
	private static final int MAX_BIN_STEP = 4;	// 100 Hz between blocks

	private final double[] coeff = new double[LAST_BIN + 2];
	private final double[] power = new double[LAST_BIN + 2];

	// Tonal blocks in a row so far and the peak bin of the last one.
	private int tonalBlocks = 0;
	private int lastBin = 0;

	public WhistleDetectorEngine() {
		for (int k = FIRST_BIN - 1; k <= LAST_BIN + 1; k++)
			coeff[k] = 2 * Math.cos(2 * Math.PI * k / BLOCK);
	}

	/**
	 * Returns 1 when a whistle has been held long enough, else 0.
	 */
	public int WhistleProcessAndDetect(short[] buffer, short sensitivity) {

		double minRms = 50 << (5 - sensitivity);
		double minPurity = 0.5 + 0.05 * (5 - sensitivity);
		int neededBlocks = 8 + 2 * (5 - sensitivity);

		for (int start = 0; start + BLOCK <= SAMPLES_PER_READ; start += BLOCK) {

			double mean = 0;
			for (int n = start; n < start + BLOCK; n++)
				mean += buffer[n];
			mean /= BLOCK;

			double energy = 0;
			for (int n = start; n < start + BLOCK; n++)
				energy += (buffer[n] - mean) * (buffer[n] - mean);

			// Goertzel power of every bin in the band and its two outer neighbours.
			int peak = FIRST_BIN;
			for (int k = FIRST_BIN - 1; k <= LAST_BIN + 1; k++) {
				double s1 = 0, s2 = 0;
				for (int n = start; n < start + BLOCK; n++) {
					double s0 = (buffer[n] - mean) + coeff[k] * s1 - s2;
					s2 = s1;
					s1 = s0;
				}
				power[k] = s1 * s1 + s2 * s2 - coeff[k] * s1 * s2;
				if (k >= FIRST_BIN && k <= LAST_BIN && power[k] > power[peak])
					peak = k;
			}

			// A real tone's energy at bin k is 2 * |X(k)|^2 / N (Parseval).
			double toneEnergy = 2 * (power[peak - 1] + power[peak] + power[peak + 1]) / BLOCK;
			boolean tonal = toneEnergy >= minPurity * energy
					&& Math.sqrt(toneEnergy / BLOCK) >= minRms;

			if (!tonal)
				tonalBlocks = 0;
			else if (tonalBlocks > 0 && Math.abs(peak - lastBin) > MAX_BIN_STEP)
				tonalBlocks = 1;
			else
				tonalBlocks++;
			lastBin = peak;

			if (tonalBlocks >= neededBlocks) {
				tonalBlocks = 0;
				return 1;
			}
		}
		return 0;
	}
}
