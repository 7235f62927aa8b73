package com.welrevex.equimera.model;

/**
 * One drawer entry: the text of its row.
 */
public class ItemNavdraw {

    private String titulo;

    public ItemNavdraw(String titulo) {
        this.titulo = titulo;
    }

    public String getTitulo() {
        return titulo;
    }
}
