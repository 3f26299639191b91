/*
 * Holds one history entry for a document head: the head text, an int document type, an ERP flag, a
 * creation time and an expand flag. The fields are public, so code can read and write them without
 * going through the accessors.
 */
package si.garleno.domain;

import java.util.Date;

public class CustomerHeadHistory {
    public String Head;
    public int DocType;
    public boolean ERPDocument;
    public Date DTCreation;
    public boolean ExpandGroup;

    public String getHead() {
        return Head;
    }

    public void setHead(String head) {
        Head = head;
    }

    public int getDocType() {
        return DocType;
    }

    public void setDocType(int docType) {
        DocType = docType;
    }

    public boolean isERPDocument() {
        return ERPDocument;
    }

    public void setERPDocument(boolean ERPDocument) {
        this.ERPDocument = ERPDocument;
    }

    public Date getDTCreation() {
        return DTCreation;
    }

    public void setDTCreation(Date DTCreation) {
        this.DTCreation = DTCreation;
    }

    /**
     * A boolean getter with a get prefix, unlike isERPDocument.
     */
    public boolean getExpandGroup() { return ExpandGroup; }

    public void setExpandGroup(boolean ExpandGroup) { this.ExpandGroup = ExpandGroup; }
}
