package ec.ideas.lacteosapp.utils;

import android.text.TextUtils;

import ec.ideas.lacteossanisidro.SQLite;

/**
 * Validacion de documentos de identificacion: cedula (10 digitos) y RUC (13 digitos)
 * de persona natural, sociedad privada o sociedad publica.
 * <p>
 * CEDULA / RUC PERSONA NATURAL:
 * 1. Los dos (2) primeros digitos deben ir entre el rango de 00 hasta 24.
 * 2. El tercer digito debe ser menor que 6.
 * 3. El decimo digito se verifica con el algoritmo de modulo 10 sobre los 9 primeros digitos.
 * 4. En el RUC los 3 ultimos digitos (establecimiento) deben ser mayores o iguales a 001.
 * <p>
 * RUC SOCIEDAD PRIVADA:
 * 1. Rango provincia 2 digitos.
 * 2. Tercer digito 9.
 * 3. Digito verificador en la posicion 10, con el algoritmo de modulo 11.
 * <p>
 * RUC SOCIEDAD PUBLICA:
 * 1. Tercer digito 6.
 * 2. El digito verificador esta en la posicion 9.
 * 3. En vez de multiplicar por 4, 3, 2.. se lo hace por 3, 2, 7.
 */
public class Identificacion {

    /**
     * @param numero dato a evaluar.
     * @return true si el dato resulta valido o false en caso contrario
     */
    public boolean Validar(String numero) {
        // Anything over 10 characters is tried as each RUC kind in turn, and any match accepts it.
        // Everything else goes to the cedula check, which needs exactly 10.
        return numero.length() > 10 ? validarRucPersonaNatural(numero) || validarRucSociedadPrivada(numero) || validarRucSociedadPublica(numero) : validarCedula(numero);

    }

    /**
     * @param numero dato a evaluar.
     * @return true si el dato resulta valido o false en caso contrario
     */
    public boolean validarCedula(String numero) {
        // A null numero throws here and is caught, so it yields false instead of propagating.
        try {
            // validarInicial comes first so the substrings and IntVal only run on exactly 10
            // digits; && stops at the first failure.
            return (validarInicial(numero, 10) && validarCodigoProvincia(SQLite.IntVal(numero.substring(0, 2))) && validarTercerDigito(SQLite.IntVal(numero.substring(2, 3)), "cedula") && (algoritmoModulo10(numero.substring(0, 9)) == SQLite.IntVal(numero.substring(9, 10))));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param numero dato a evaluar.
     * @return true si el dato resulta valido o false en caso contrario
     */
    public boolean validarRucPersonaNatural(String numero) {
        try {
            return (validarInicial(numero, 13) && validarCodigoProvincia(SQLite.IntVal(numero.substring(0, 2))) && validarTercerDigito(SQLite.IntVal(numero.substring(2, 3)), "ruc_natural") && validarCodigoEstablecimiento(SQLite.IntVal(numero.substring(10, 13))) && (algoritmoModulo10(numero.substring(0, 9)) == SQLite.IntVal(numero.substring(9, 10))));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param numero dato a evaluar.
     * @return true si el dato resulta valido o false en caso contrario
     */
    public boolean validarRucSociedadPrivada(String numero) {
        try {
            return (validarInicial(numero, 13) && validarCodigoProvincia(SQLite.IntVal(numero.substring(0, 2))) && validarTercerDigito(SQLite.IntVal(numero.substring(2, 3)), "ruc_privada") && validarCodigoEstablecimiento(SQLite.IntVal(numero.substring(10, 13))) && algoritmoModulo11(numero.substring(0, 9), SQLite.IntVal(numero.substring(9, 10)), "ruc_privada"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param numero dato a evaluar.
     * @return true si el dato resulta valido o false en caso contrario
     */
    public boolean validarRucSociedadPublica(String numero) {
        try {
            // Public RUC carries its check digit at index 8, so only 8 digits are weighted and the
            // establishment is read from the last four digits.
            return (validarInicial(numero, 13) && validarCodigoProvincia(SQLite.IntVal(numero.substring(0, 2))) && validarTercerDigito(SQLite.IntVal(numero.substring(2, 3)), "ruc_publica") && validarCodigoEstablecimiento(SQLite.IntVal(numero.substring(9, 13))) && algoritmoModulo11(numero.substring(0, 8), SQLite.IntVal(numero.substring(8, 9)), "ruc_publica"));
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * @param caracteres cantidad de caracteres del documento
     * @param numero     dato a evaluar.
     * @return true si el dato resulta valido o false en caso contrario
     */
    private boolean validarInicial(String numero, int caracteres) {

        return !numero.isEmpty() && TextUtils.isDigitsOnly(numero) && numero.length() == caracteres;
    }

    /**
     * @param numero dato a evaluar.
     * @return true si el dato resulta valido o false en caso contrario
     */
    private boolean validarCodigoProvincia(int numero) {
        return numero >= 0 && numero <= 24;
    }

    /**
     * @param numero  dato a evaluar.
     * @param tipoDoc tipo de documento
     * @return true si el dato resulta valido o false en caso contrario
     */
    private boolean validarTercerDigito(int numero, String tipoDoc) {

        // tipoDoc must match one of these literals exactly; any other value rejects.
        switch (tipoDoc) {
            case "cedula":
            case "ruc_natural":
                if (numero < 0 || numero > 5)
                    return false;
                break;
            case "ruc_privada":
                if (numero != 9)
                    return false;
                break;
            case "ruc_publica":
                return numero == 6;
            default:
                return false;
        }
        return true;
    }

    /**
     * @param numero dato a evaluar.
     * @return true si el dato resulta valido o false en caso contrario
     */
    private boolean validarCodigoEstablecimiento(int numero) {
        return numero >= 1;
    }


    /**
     * Cada digito se multiplica alternando por dos (2) y uno (1), empezando por dos;
     * si el producto pasa de 9 se le resta 9.
     * Se suman los numeros obtenidos y se resta a 10 el residuo de la suma entre 10
     * (si el residuo es 0 el resultado es 0).
     *
     * @param numero segmento de numeros a evaluar
     * @return el modulo 10 de un documento
     */
    private int algoritmoModulo10(String numero) {
        int validador = 0;
        int i_coeficiente = 2;

        for (char actual : numero.toCharArray()) {
            // Subtracting 48 turns an ASCII digit into its value; validarInicial has already
            // ensured only digits reach here. A product over 9 loses 9, e.g. 7 * 2 = 14 becomes 5.
            validador += (actual - 48) * i_coeficiente > 9 ? ((actual - 48) * i_coeficiente) - 9 : ((actual - 48) * i_coeficiente);
            if (i_coeficiente == 2) {
                i_coeficiente = 1;
            } else {
                i_coeficiente = 2;
            }
        }

        // Example for 171234567: the terms sum to 35, 35 % 10 = 5, 10 - 5 = 5, so the tenth digit
        // must be 5.
        validador = validador % 10;

        if (validador == 0) {
            validador = 0;
        } else {
            validador = 10 - validador;
        }
        return validador;
    }


    /**
     * @param validador valor que se adquiere del documento para ser comparado
     * @param numero    segmento de numeros a evaluar
     * @param tipoDoc   tipo de documento
     * @return true si el digito verificador coincide con el modulo 11 calculado
     */
    private boolean algoritmoModulo11(String numero, int validador, String tipoDoc) {

        int total = 0;

        int[] coeficientes;

        switch (tipoDoc) {
            //Sociedades privadas
            case "ruc_privada":
                // Weights line up with digit positions left to right.
                coeficientes = new int[]{4, 3, 2, 7, 6, 5, 4, 3, 2};
                break;
            //Empresas Públicas
            case "ruc_publica":
                coeficientes = new int[]{3, 2, 7, 6, 5, 4, 3, 2};
                break;
            default:
                return false;
        }

        int i_coeficiente = 0;

        for (char actual : numero.toCharArray()) {
            // The digit count must equal the weight count: private passes 9 digits for 9 weights,
            // public 8 for 8. A longer segment overruns the array, and the caller's catch turns
            // that into false.
            total = total + ((actual - 48) * coeficientes[i_coeficiente]);

            i_coeficiente++;
        }

        // Example for private digits 179001106: weighted sum 64, 64 % 11 = 9, 11 - 9 = 2, so the
        // check digit must be 2. A remainder of 1 gives 10, which no single digit equals, so that
        // number is rejected.
        total = total % 11;

        if (total == 0) {
            total = 0;
        } else {
            total = 11 - total;
        }
        return total == validador;

    }

}
