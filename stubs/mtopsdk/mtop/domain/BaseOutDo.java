// Stand-in for the mtop SDK's BaseOutDo: a server response whose payload is its data.
package mtopsdk.mtop.domain;

public abstract class BaseOutDo {
    public abstract Object getData();
}
