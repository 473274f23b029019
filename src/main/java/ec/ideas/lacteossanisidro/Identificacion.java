/*
 * Validates cedula and RUC numbers by length, digits-only content, a province code 0 to 24, a
 * third digit that selects the number type, and a check digit. Validar picks the path by length.
 * Each public validator chains private checks with short-circuit && before running modulo 10 or
 * modulo 11 on the leading digits, and reports any exception as false.
 */
package ec.ideas.lacteossanisidro;

import android.text.TextUtils;

public class Identificacion {

    /**
     * Input longer than 10 characters passes if any of the three RUC rules pass; anything else is
     * checked as a cedula. Input must not be null, because length() runs outside any try.
     */
    public boolean Validar(String NIDENTIFI) {
        return NIDENTIFI.length() > 10 ? (validarRucPersonaNatural(NIDENTIFI)
                || validarRucSociedadPrivada(NIDENTIFI)
                || validarRucSociedadPublica(NIDENTIFI))
                : (validarCedula(NIDENTIFI));
    }

    public boolean validarCedula(String cedula) {
        boolean cedulaCorrecta = false;
        try {
            // The digits-only check runs first, so substring and IntVal below see only digits.
            // Example 1712345675: province 17, third digit 1, and modulo 10 of 171234567 gives 5,
            // which matches the last digit.
            if (validarInicial(cedula, 10) &&
                    validarCodigoProvincia(SQLite.IntVal(cedula.substring(0, 2))) &&
                    validarTercerDigito(SQLite.IntVal(cedula.substring(2, 3)), "cedula")) {
                if (algoritmoModulo10(cedula.substring(0, 9)) == SQLite.IntVal(cedula.substring(9, 10))) {
                    cedulaCorrecta = true;
                }
            }
        } catch (Exception err) {
        }
        return cedulaCorrecta;
    }

    public boolean validarRucPersonaNatural(String numeroRuc) {
        boolean validacion = false;
        try {
            // Same rules as a cedula for the first ten digits, and the last three digits must be
            // at least 1, so a 000 suffix fails.
            if (validarInicial(numeroRuc, 13) &&
                    validarCodigoProvincia(SQLite.IntVal(numeroRuc.substring(0, 2))) &&
                    validarTercerDigito(SQLite.IntVal(numeroRuc.substring(2, 3)), "ruc_natural") &&
                    validarCodigoEstablecimiento(SQLite.IntVal(numeroRuc.substring(10, 13)))) {
                if (algoritmoModulo10(numeroRuc.substring(0, 9)) == SQLite.IntVal(numeroRuc.substring(9, 10))) {
                    validacion = true;
                }
            }
        } catch (Exception err) {
        }
        return validacion;
    }

    public boolean validarRucSociedadPrivada(String numeroRuc) {
        boolean validacion = false;
        try {
            // The third digit must be 9, and the tenth digit is checked by modulo 11 over the
            // first nine.
            if (validarInicial(numeroRuc, 13) &&
                    validarCodigoProvincia(SQLite.IntVal(numeroRuc.substring(0, 2))) &&
                    validarTercerDigito(SQLite.IntVal(numeroRuc.substring(2, 3)), "ruc_privada") &&
                    validarCodigoEstablecimiento(SQLite.IntVal(numeroRuc.substring(10, 13)))) {
                if (algoritmoModulo11(numeroRuc.substring(0, 9), SQLite.IntVal(numeroRuc.substring(9, 10)), "ruc_privada")) {
                    validacion = true;
                }
            }
        } catch (Exception err) {
        }
        return validacion;
    }

    public boolean validarRucSociedadPublica(String numeroRuc) {
        boolean validacion = false;
        try {
            // The check digit here is the ninth digit, computed over eight weighted digits, and
            // digits 10 to 13 form a code that must be at least 1.
            if (validarInicial(numeroRuc, 13) &&
                    validarCodigoProvincia(SQLite.IntVal(numeroRuc.substring(0, 2))) &&
                    validarTercerDigito(SQLite.IntVal(numeroRuc.substring(2, 3)), "ruc_publica") &&
                    validarCodigoEstablecimiento(SQLite.IntVal(numeroRuc.substring(9, 13)))) {
                if (algoritmoModulo11(numeroRuc.substring(0, 8), SQLite.IntVal(numeroRuc.substring(8, 9)), "ruc_publica")) {
                    validacion = true;
                }
            }
        } catch (Exception err) {
        }
        return validacion;
    }

    private boolean validarInicial(String cedula, int size) {
        return !cedula.isEmpty() && TextUtils.isDigitsOnly(cedula) && cedula.length() == size;
    }

    private boolean validarTercerDigito(int tercerDigito, String tipo) {
        boolean valido;
        switch (tipo) {
            case "cedula":
            case "ruc_natural":
                valido = tercerDigito >= 0 && tercerDigito <= 5;
                break;
            case "ruc_publica":
                valido = tercerDigito == 6;
                break;
            case "ruc_privada":
                valido = tercerDigito == 9;
                break;
            default:
                valido = false;
                break;
        }
        return valido;
    }

    /**
     * Weights alternate 2,1,2 from the left, products above 9 lose 9, and the result is 10 minus
     * the sum modulo 10, or 0 on a multiple of ten; for 171234567 the sum is 35, giving 5.
     */
    private int algoritmoModulo10(String cedula) {
        char[] dig = cedula.toCharArray();
        int par = 0;
        int impar = 0;
        int d;
        int verificador = 2;
        for (char d1 : dig) {
            d = (d1 - 48) * verificador;
            if (d > 9) {
                d -= 9;
            }
            impar += d;
            verificador = 2 == verificador ? 1 : 2;
        }
        par = impar % 10;
        return (par != 0) ? 10 - par : 0;
    }

    /**
     * Returns false for an unknown tipo. The weight array fixes the digit count, so longer input
     * throws out of bounds, which the calling validator turns into false.
     */
    private boolean algoritmoModulo11(String numeroRuc, int verificador, String tipo) {

        int[] coeficientesRuc;
        switch (tipo) {
            case "ruc_privada":
                coeficientesRuc = new int[]{4, 3, 2, 7, 6, 5, 4, 3, 2};
                break;

            case "ruc_publica":
                coeficientesRuc = new int[]{3, 2, 7, 6, 5, 4, 3, 2};
                break;

            default:
                return false;
        }

        //Separar cada dígito y multiplicar
        char[] digitos = numeroRuc.toCharArray();
        int indice = 0;
        int valorFinal = 0;
        for (char d1 : digitos) {
            valorFinal += (d1 - 48) * coeficientesRuc[indice];
            indice++;
        }
        valorFinal = valorFinal % 11;
        // A remainder of 1 yields 10, which no single digit equals, so such numbers fail. Example:
        // 179123456 with the private weights sums to 120, the remainder is 10, and the check digit
        // is 1.
        valorFinal = (valorFinal != 0) ? 11 - valorFinal : 0;

        return (valorFinal == verificador);
    }

    private boolean validarCodigoEstablecimiento(int codigoEstablecimiento) {
        return codigoEstablecimiento >= 1;
    }

    private boolean validarCodigoProvincia(int codigoProvincia) {
        return codigoProvincia >= 0 && codigoProvincia <= 24;
    }

}
