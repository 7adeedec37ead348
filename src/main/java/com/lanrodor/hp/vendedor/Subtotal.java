/*
 * Draws a fixed footer table of amounts onto a PDF page each time iText finishes that page. The
 * constructor stores six preformatted strings. onEndPage rebuilds an 11-column table on every call
 * and fills four rows: a top rule, bultos with the page subtotal, orden de reparto with mensaje
 * and saldo, and the page number with the total. It then writes the table at absolute coordinates
 * on the page's direct content. The same stored strings are reused for every page, so only the
 * page number changes between pages. removefirstChar is a standalone static helper that the event
 * methods do not call.
 */
package com.lanrodor.hp.vendedor;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

public class Subtotal extends PdfPageEventHelper {
	
	/**
	 * Parsed with Double.valueOf on each page end, so it must use a dot decimal separator; text
	 * like "1,5" throws NumberFormatException out of onEndPage.
	 */
	private String subtotal;
	/**
	 * Compared literally with "0.00" and otherwise parsed with Double.valueOf and
	 * Double.parseDouble, so the same dot-separator rule as subtotal applies.
	 */
	private String saldo;
	/**
	 * Appended verbatim after the current page number, so the caller must already know the final
	 * page count.
	 */
	private String total_pagina;
	/**
	 * The exact string "0" hides both the label and the value; null makes the equals call in
	 * onEndPage throw NullPointerException.
	 */
	private String bultos;
	private String mensaje;
	private String orden_reparto;

	
	
	
	/**
	 * Stores the references without validation, so bad values only fail when the first page ends;
	 * a null orden_reparto prints as "OR:null" through string concatenation.
	 */
	public Subtotal(String subtotal, String saldo, String total_pagina, String bultos, String mensaje, String orden_reparto ) {
		this.subtotal = subtotal;
		this.saldo = saldo;
		this.total_pagina = total_pagina;
		this.bultos = bultos;
		this.mensaje=mensaje;
		this.orden_reparto=orden_reparto;
		
	}
	 
	 
    /**
     * Left empty, so nothing is drawn when the document opens; all output happens in onEndPage.
     */
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
    }
    
	 
	 
	 
	 
    /**
     * Builds a new table, fonts and formatter on every call, so nothing carries over between pages
     * except the constructor fields. Each of the four rows must add cells whose column spans total
     * exactly 11, or the cells shift into the wrong rows.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
	    	
		PdfPTable table = new PdfPTable(11);
		try {
			BaseFont bf_helv = BaseFont.createFont(BaseFont.HELVETICA,
					BaseFont.WINANSI, BaseFont.EMBEDDED);
			Font helvetica = new Font(bf_helv, 12);
			
			BaseFont bf_helvBold = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.WINANSI, BaseFont.EMBEDDED);
			Font helvBold = new Font(bf_helvBold, 12);
			
			// Spanish grouping with no decimals, so 15300.75 is printed as "15.301". The default
			// rounding is half-even, which means exact halves go to the even neighbour.
			NumberFormat nf_es = NumberFormat.getInstance(new Locale("es", "ES"));
			nf_es.setMinimumFractionDigits(0);
			nf_es.setMaximumFractionDigits(0);
		
	
			// writeSelectedRows needs an absolute total width; the percentage only matters if the
			// table is added through the document flow.
			table.setTotalWidth(477); // tamanio de celdas
			table.setWidthPercentage(100);
			// These relative widths sum to 463 and are scaled to the 477-point total, so the 250
			// column becomes about 257.6 points. The array length must equal the 11 columns, or
			// setWidths throws DocumentException.
			table.setWidths(new float[]{ 40, 20, 4, 250, 2, 3, 68, 5, 67, 3, 1 });
			
			//DRAW TABLE
			// fila 1: separador superior
			PdfPCell cell;
			// Row 1 has spans 2+1+1+7 = 11. Its cells have no fixed height, so the row stays as
			// short as an empty phrase allows and only draws bottom rules.
			cell = new PdfPCell();
			cell.setColspan(2);
			cell.setBorder(PdfPCell.BOTTOM);
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);
			cell.setBorderWidth(2f);
			cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);
			// A borderless spacer column keeps the two bottom rules apart.
			cell = new PdfPCell();
			cell.setColspan(1 );
			cell.setBorder(PdfPCell.NO_BORDER);
			cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);
			// This cell sits in the wide 250 column and does not set a border width, so its rule
			// uses the default width and looks thinner than the 2-point rule before it.
			cell = new PdfPCell();
			cell.setColspan(1 );
			cell.setBorder(PdfPCell.BOTTOM);
			cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);
			cell = new PdfPCell();
			cell.setColspan(7);
			cell.setBorder(PdfPCell.NO_BORDER);
			cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);
			
			
			
			
			// fila 2: bultos y subtotal
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.LEFT);
	        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        // Only the literal "0" hides the label: "00" or " 0" still prints "Bultos: ".
	        if (bultos.equals("0")){
	        	cell.setPhrase(new Phrase("" , helvetica));
	        }else{
	        	cell.setPhrase(new Phrase("Bultos: " , helvetica));
	        }
			table.addCell(cell);
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.RIGHT);
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        if (bultos.equals("0")){
	        	cell.setPhrase(new Phrase("" , helvetica));
	        }else{
		        cell.setPhrase(new Phrase(bultos , helvBold));
	        }
			table.addCell(cell);
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.RIGHT);
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);

			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.TOP);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.LEFT);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.RIGHT);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);
			
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.TOP);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("Subtotal: " , helvetica));
			table.addCell(cell);
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.TOP);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("$ " , helvBold));
			table.addCell(cell);
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.TOP);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        // Double.valueOf accepts forms such as "1e3", which is then shown as "1.000". Like
	        // saldo, subtotal must be non-null, because Double.valueOf(null) throws.
	        cell.setPhrase(new Phrase(nf_es.format(Double.valueOf(subtotal)) , helvBold));
			table.addCell(cell);
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.TOP);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvBold));
			table.addCell(cell);

	        cell = new PdfPCell();
	        cell.setBorder(PdfPCell.LEFT);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);

			// fila 3: orden de reparto, mensaje y saldo
			cell = new PdfPCell();
	        // Row 3 starts with this 2-column cell. Unlike its neighbours it has no fixed height,
	        // so long orden_reparto text can wrap and make the row taller than 18 points.
	        cell.setBorder(PdfPCell.BOX);
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setColspan(2 );
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setPhrase(new Phrase("OR:" + orden_reparto , helvetica));
			table.addCell(cell);
	        
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.RIGHT);
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);		
			
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.NO_BORDER );
	        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        // mensaje is placed in the widest column with no border, centred between the vertical
	        // rules of the neighbouring cells.
	        cell.setPhrase(new Phrase(mensaje , helvetica));
			table.addCell(cell);    
			
			
	        cell = new PdfPCell();
	        cell.setBorder(PdfPCell.LEFT);
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);

			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.RIGHT);
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);    
			
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.NO_BORDER );
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("Saldo: " , helvetica));
			table.addCell(cell);    
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.NO_BORDER );
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("$ " , helvBold));
			table.addCell(cell); 
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.NO_BORDER);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        
	        // Only the exact text "0.00" is shown with two decimals as "0,00". Other zero forms
	        // such as "0" or "0.0" go through nf_es and print as "0", like every other amount.
	        if (saldo.equals("0.00")){
	        	cell.setPhrase(new Phrase("0,00" , helvBold));
	        }else{
	        	cell.setPhrase(new Phrase(nf_es.format(Double.valueOf(saldo)) , helvBold));
	        }
	        
	        
			table.addCell(cell);    
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.NO_BORDER );
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvBold));
			table.addCell(cell); 
			
			
	        cell = new PdfPCell();
	        cell.setBorder(PdfPCell.LEFT);
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);    
			
			// fila 4: pagina y total
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.BOX);
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setColspan(2 );
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        // getPageNumber is read during the event, so it is the page being closed. On page 3
	        // with total_pagina "5" the cell reads " Pag.3/5".
	        cell.setPhrase(new Phrase(" Pag."+ writer.getPageNumber()+"/" + total_pagina , helvetica));
			table.addCell(cell); 
	        
	        
	        cell = new PdfPCell();
	        cell.setBorder(PdfPCell.RIGHT );
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);    
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.BOTTOM);
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell); 
			
	        cell = new PdfPCell();
	        cell.setBorder(PdfPCell.LEFT);
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);    
			
	        cell = new PdfPCell();
	        cell.setBorder(PdfPCell.RIGHT);
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase(" " , helvetica));
			table.addCell(cell); 

	        cell = new PdfPCell();
	        cell.setBorder(PdfPCell.BOTTOM);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("Total: " , helvetica));
			table.addCell(cell);    
	
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.BOTTOM);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("$ " , helvBold));
			table.addCell(cell);          
			
			// total = saldo anterior + subtotal de la pagina
			Double total = Double.parseDouble(saldo) + Double.parseDouble(subtotal);
	        
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.BOTTOM);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        // The sum is rounded only when formatted. With saldo "1000.5" and subtotal "250.25"
	        // the total is 1250.75, shown as "1.251", so small binary errors in the double
	        // addition never show.
	        cell.setPhrase(new Phrase(nf_es.format(total) , helvBold));
	        
			table.addCell(cell);        
			
			cell = new PdfPCell();
	        cell.setBorder(PdfPCell.BOTTOM);
	        cell.setBorderWidth(2f);
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvBold));
			table.addCell(cell);    

	        cell = new PdfPCell();
	        cell.setBorder(PdfPCell.LEFT);
	        cell.setBorderWidth(2f);
	        cell.setUseAscender(true);
	        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
	        cell.setFixedHeight(18f);
	        cell.setPhrase(new Phrase("" , helvetica));
			table.addCell(cell);    
			
			
			// Rows 0 to -1 means every row. The table's top-left corner is placed 62 points from
			// the left edge and 495 points from the bottom, and it grows downward on the direct
			// content layer. Page body content in that area is overdrawn.
			table.writeSelectedRows(0, -1, 62, 495, writer.getDirectContent());
			
			
		} catch (DocumentException e) {
			// onEndPage cannot declare checked exceptions, so font and width errors are rethrown
			// unchecked to whatever writer call ended the page.
			throw new ExceptionConverter(e);
		} catch (IOException e) {
			throw new ExceptionConverter(e);
		}
	}
    
    /**
     * Drops exactly one character whenever original starts with sToRemove, whatever the prefix
     * length. ("$100", "$") gives "100", but ("ab-x", "ab") gives "b-x". An empty sToRemove always
     * matches, so the first character is dropped. The length check keeps substring from being
     * called on an empty string, and null or empty originals are returned unchanged.
     */
    public static String removefirstChar(String original, String sToRemove) {
	    if (original != null && original.length() != 0 && original.startsWith(sToRemove)) {
	      original = original.substring(1);
	    }
	    return original;
	  }

	
}
