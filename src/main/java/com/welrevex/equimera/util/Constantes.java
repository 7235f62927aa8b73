package com.welrevex.equimera.util;

public class Constantes {

    /**
     * Indexed by Calendar.MONTH, so January is 0.
     */
    public static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
            "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
}
