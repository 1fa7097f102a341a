// Stand-in for the mtop SDK's IMTOPDataObject: marks request and data beans sent to the server.
package mtopsdk.mtop.domain;

public interface IMTOPDataObject {
}
