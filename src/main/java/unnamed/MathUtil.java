/*
 * Integer fixed-point arithmetic with 12 fractional bits, where 4096 stands for 1.0. It offers
 * conversion to and from plain ints, division and square root, and fixedSqrt relies on fixedDivide
 * for each step.
 */
package unnamed;

public abstract class MathUtil {

  static {
    int[] angleTable = {
      0, 71, 142, 214, 285, 357, 428, 499, 570, 641,
      711, 781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333,
      1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985,
      2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577,
      2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091,
      3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510,
      3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823,
      3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020,
      4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095,
      4096
    };
  }

  private MathUtil() {
  }

  public static int toFixed(int i) {
    return i << 12;
  }

  /**
   * Rounds half away from zero: 6144 (1.5) becomes 8192 >> 12 = 2, and -6144 becomes -2.
   */
  public static int toInt(int i) {
    if (i >= 0) {
      i += 2048;
    } else {
      return -((2048 - i) >> 12);
    }
    return i >> 12;
  }

  public static int fixedDivide(int dividend, int divisor) {
    int s = 0;

    if (divisor == 4096) {
      return dividend;
    }

    // A zero divisor also takes this branch and throws ArithmeticException from the integer
    // division.
    if ((divisor & 4095) == 0) {
      return dividend / (divisor >> 12);
    }

    if (dividend < 0) {
      dividend = -dividend;
      s = 1;
    }
    if (divisor < 0) {
      divisor = -divisor;
      if (s != 0) {
        s = 0;
      } else {
        s = 1;
      }
    }

    // Larger dividends trade fractional bits for headroom, so shifting left by 12 - shift stays
    // within int. Both operands get the same rounding offset first.
    int shift = 0;
    if (dividend > 413695) shift = 3;
    if (dividend > 4100095) shift = 4;
    if (dividend > 8257535) shift = 6;
    if (dividend > 32833535) shift = 8;
    if (dividend > 132120575) shift = 10;

    if (shift > 0) {
      dividend += 2 << (shift - 1);
      divisor += 2 << (shift - 1);
    }

    // With shift 0, 8192 / 6144 (2.0 / 1.5) gives (8192 << 12) / 6144 = 5461, about 1.333; the
    // result is stored back into divisor.
    divisor = (dividend << (12 - shift)) / (divisor >> shift);

    if (s != 0) {
      return -divisor;
    } else {
      return divisor;
    }
  }

  public static int fixedSqrt(int i) {
    int iterations = 8;
    if (i > 409600) {
      iterations = 12;
    }
    if (i > 4096000) {
      iterations = 16;
    }
    int iterationCount = iterations;
    int value = i;
    if (i < 0) {
      throw new ArithmeticException("Input Error");
    }
    if (value == 0) {
      return 0;
    }
    // Newton iteration from (value + 4096) / 2: for 16384 (4.0) the guesses run 10240, 8396, 8194,
    // 8192.
    int guess = value + 4096 >> 1;
    for (int j = 0; j < iterationCount; ++j) {
      guess = (guess + fixedDivide(value, guess)) >> 1;
    }
    return guess;
  }
}
