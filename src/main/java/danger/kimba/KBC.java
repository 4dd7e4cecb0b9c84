package danger.kimba;

/**
 * Constants shared by the scriptable classes of the page engine. The document's script member ids
 * are those of the name table in KDDOMImplementationGenerated, so they are taken from there.
 */
interface KBC
{
    /**
     * Each id here is the same constant as in KDDOMImplementationGenerated, so a script member
     * name and its id stay matched. A literal number written here could name a different member
     * than the name table does. Each value must fit in a short.
     */
    short DOM_ID_DOCTYPE = KDDOMImplementationGenerated.DOM_ID_DOCTYPE;
    short DOM_ID_IMPORTNODE = KDDOMImplementationGenerated.DOM_ID_IMPORTNODE;
    short DOM_ID_CREATECOMMENT = KDDOMImplementationGenerated.DOM_ID_CREATECOMMENT;
    short DOM_ID_CREATEELEMENT = KDDOMImplementationGenerated.DOM_ID_CREATEELEMENT;
    short DOM_ID_CREATETEXTNODE = KDDOMImplementationGenerated.DOM_ID_CREATETEXTNODE;
    short DOM_ID_GETELEMENTBYID = KDDOMImplementationGenerated.DOM_ID_GETELEMENTBYID;
    short DOM_ID_IMPLEMENTATION = KDDOMImplementationGenerated.DOM_ID_IMPLEMENTATION;
    short DOM_ID_CREATEATTRIBUTE = KDDOMImplementationGenerated.DOM_ID_CREATEATTRIBUTE;
    short DOM_ID_CREATEELEMENTNS = KDDOMImplementationGenerated.DOM_ID_CREATEELEMENTNS;
    short DOM_ID_DOCUMENTELEMENT = KDDOMImplementationGenerated.DOM_ID_DOCUMENTELEMENT;
    short DOM_ID_CREATEATTRIBUTENS = KDDOMImplementationGenerated.DOM_ID_CREATEATTRIBUTENS;
    short DOM_ID_CREATECDATASECTION = KDDOMImplementationGenerated.DOM_ID_CREATECDATASECTION;
    short DOM_ID_GETELEMENTSBYTAGNAME = KDDOMImplementationGenerated.DOM_ID_GETELEMENTSBYTAGNAME;
    short DOM_ID_CREATEENTITYREFERENCE = KDDOMImplementationGenerated.DOM_ID_CREATEENTITYREFERENCE;
    short DOM_ID_CREATEDOCUMENTFRAGMENT = KDDOMImplementationGenerated.DOM_ID_CREATEDOCUMENTFRAGMENT;
    short DOM_ID_GETELEMENTSBYTAGNAMENS = KDDOMImplementationGenerated.DOM_ID_GETELEMENTSBYTAGNAMENS;
    short DOM_ID_CREATEPROCESSINGINSTRUCTION = KDDOMImplementationGenerated.DOM_ID_CREATEPROCESSINGINSTRUCTION;
}
