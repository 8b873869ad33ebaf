package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Encoder for Reed Solomon error correction codes. The error correction is useful to restore data
 * if it gets corrupted.
 */
public final class ReedSolomonEncoder {

    public final GaloisField field;
    public final List<Polynomial> generators;

    /**
     * Creates a new Reed-Solomon encoder in the provided field.
     *
     * @param field the field over which to perform Reed-Solomon encoding
     */
    public ReedSolomonEncoder(GaloisField field) {
        this.field = field;
        this.generators = new ArrayList<>();
        // Index 0 holds the constant polynomial 1, so the cache is never empty and getGenerator
        // can always extend from its last entry.
        generators.add(new Polynomial(field, new int[]{1}));
    }

    /**
     * 根据纠错字节个数计算出对应的约数项
     *
     * @param degree the number of error correction bytes to generate in the code (the number of
     *               check symbols)
     * @return the generator polynomial
     */
    public final Polynomial getGenerator(int degree) {
        // Generators are built once and cached by degree; each new one multiplies the previous by
        // a linear factor, so asking for degree 10 after degree 4 builds degrees 5 to 10 in turn.
        if (degree >= generators.size()) {
            Polynomial lastGenerator = generators.get(generators.size() - 1);
            for (int d = generators.size(); d <= degree; d++) {
                Polynomial nextGenerator = lastGenerator.multiply(
                        new Polynomial(field, new int[]{1, field.exp(d - 1 + field.getGeneratorBase())}));
                generators.add(nextGenerator);
                lastGenerator = nextGenerator;
            }
        }
        return generators.get(degree);
    }

    /**
     * 填充指定数量的校验位
     *
     * @param byteArray    the data bytes to encode, with ecBytes unfilled, at the end
     * @param ecBytes      the number of error correction bytes to include in the output message
     */
    public void encode(int[] byteArray, int ecBytes) {
        // Zero check bytes would leave the generator as the constant 1, so this is rejected.
        if (ecBytes == 0) {
            throw new IllegalArgumentException("No error correction bytes");
        }
        // The array holds data followed by ecBytes slots; with length 10 and ecBytes 4, the first
        // 6 entries are data.
        int dataBytes = byteArray.length - ecBytes;
        if (dataBytes <= 0) {
            throw new IllegalArgumentException("No data bytes provided");
        }
        Polynomial generator = getGenerator(ecBytes);
        int[] infoCoefficients = new int[dataBytes];
        System.arraycopy(byteArray, 0, infoCoefficients, 0, dataBytes);
        Polynomial info = new Polynomial(field, infoCoefficients);
        // Shifting by ecBytes makes room for the check symbols, so the remainder after division
        // fills exactly those low positions.
        info = info.multiplyByMonomial(ecBytes, 1);
        Polynomial remainder = info.divide(generator)[1];
        int[] coefficients = remainder.getCoefficients();
        // The remainder can have fewer than ecBytes coefficients; its leading zeros are written
        // back explicitly so stale values in the tail are overwritten.
        int numZeroCoefficients = ecBytes - coefficients.length;
        for (int i = 0; i < numZeroCoefficients; i++) {
            byteArray[dataBytes + i] = 0;
        }
        System.arraycopy(coefficients, 0, byteArray, dataBytes + numZeroCoefficients,
                coefficients.length);
    }
}
