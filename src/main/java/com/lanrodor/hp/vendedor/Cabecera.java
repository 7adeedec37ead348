/*
 * Draws the same header block at the top of every page of a PDF built with iText. The constructor
 * lays out a six-column PdfPTable once, using the client, locality, date and observation passed
 * in. onEndPage writes that finished table at a fixed position each time the writer ends a page,
 * so the object takes effect only when registered as the writer's page event.
 */
package com.lanrodor.hp.vendedor;

import android.app.Activity;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;

public class Cabecera extends PdfPageEventHelper {
    /**
     * Built once in the constructor and redrawn unchanged on every page, so all pages show the
     * same header data.
     */
    PdfPTable tabla = new PdfPTable(6);
    private String cliente;
    Activity activity;

    public Cabecera(Activity activity, String cliente, String localidad, String fecha, String observacion) {

        this.cliente = cliente;

        this.activity = activity;

        try {

            // Text uses the Cp1252 encoding; the three fonts are regular 12 pt for labels, bold 12
            // pt for values and regular 10 pt for the notice.
            Font normal = new Font(BaseFont.createFont("Helvetica",
                    "Cp1252", BaseFont.EMBEDDED), 12f);
            Font bold = new Font(BaseFont.createFont("Helvetica-Bold",
                    "Cp1252", BaseFont.EMBEDDED), 12f);
            Font normal9 = new Font(BaseFont.createFont("Helvetica",
                    "Cp1252", BaseFont.EMBEDDED), 10f);

            // The widths are relative: they add up to 462 and are scaled to the 477-point total,
            // so the 120 for the client value becomes about 124 points.
            tabla.setTotalWidth(477f);
            tabla.setWidths(new float[]{52, 120, 60, 100, 50, 80});
            tabla.getDefaultCell().setBorder(Rectangle.BOTTOM);

            // First row is a notice spanning all six columns, aligned right, with a 2-point bottom
            // border separating it from the data rows.
            PdfPCell celda = new PdfPCell(new Phrase("Doc. NO valido como factura", normal9));
            celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
            celda.setBorder(Rectangle.BOTTOM);
            celda.setBorderWidth(2f);
            celda.setColspan(6);
            tabla.addCell(celda);

            // Second row pairs three labels with their values (client, locality and date); each
            // cell draws only the border named on it and has a fixed 20-point height.
            PdfPCell cell = new PdfPCell();
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorder(Rectangle.LEFT);
            cell.setBorderWidth(2f);
            cell.setFixedHeight(20f);
            cell.setPhrase(new Phrase("Cliente: ", normal));
            tabla.addCell(cell);

            PdfPCell cell_value = new PdfPCell();
            cell_value.setBorder(Rectangle.NO_BORDER);
            cell_value.setFixedHeight(20f);
            cell_value.setBorderWidth(2f);
            cell_value.setPhrase(new Phrase(cliente, bold));
            tabla.addCell(cell_value);

            PdfPCell cell2 = new PdfPCell();
            cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell2.setBorder(Rectangle.LEFT);
            cell2.setBorderWidth(2f);
            cell2.setFixedHeight(20f);
            cell2.setPhrase(new Phrase("Localidad: ", normal));
            tabla.addCell(cell2);

            PdfPCell cell_value2 = new PdfPCell();
            cell_value2.setBorder(Rectangle.RIGHT);
            cell_value2.setFixedHeight(20f);
            cell_value2.setBorderWidth(2f);
            cell_value2.setPhrase(new Phrase(localidad, bold));
            tabla.addCell(cell_value2);

            PdfPCell cell3 = new PdfPCell();
            cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell3.setBorder(Rectangle.NO_BORDER);
            cell3.setFixedHeight(20f);
            cell3.setBorderWidth(2f);
            cell3.setPhrase(new Phrase("Fecha: ", normal));
            tabla.addCell(cell3);

            PdfPCell cell_value3 = new PdfPCell();
            cell_value3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell_value3.setBorder(Rectangle.RIGHT);
            cell_value3.setFixedHeight(20f);
            cell_value3.setBorderWidth(2f);
            cell_value3.setPhrase(new Phrase(fecha, bold));
            tabla.addCell(cell_value3);

            // Newlines are removed so the observation stays on a single line inside its fixed
            // 20-point row spanning all six columns.
            observacion = observacion.replace("\n", "");

            PdfPCell cell4 = new PdfPCell();
            cell4.setColspan(6);
            cell4.setFixedHeight(20f);
            cell4.setBorderWidth(2f);
            cell4.setPhrase(new Phrase(observacion, normal));
            tabla.addCell(cell4);

        } catch (DocumentException e) {
            throw new ExceptionConverter(e);
        } catch (IOException e) {
            throw new ExceptionConverter(e);
        }

    }

    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // Rows 0 to -1 select every row, and the table's top-left corner is placed at x 62, y 834
        // in page units, so body content must start below the header rows or the two overlap.
        tabla.writeSelectedRows(0, -1, 62, 834, writer.getDirectContent());
    }

}
