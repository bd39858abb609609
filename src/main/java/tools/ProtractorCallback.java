/*
 * Four callbacks a protractor tool host implements; done passes JSON, while delete and update pass
 * a PentoolVO.
 */
package tools;

import com.rentalio.customui.datamodel.PentoolVO;

/**
 * Results of the protractor tool: a drawing finished (as the tool's JSON), one updated or deleted,
 * and the tool closed.
 */
public interface ProtractorCallback {

    void onProtractorDone(String json);

    void onProtractorDelete(PentoolVO vo);

    void onProtractorClose();

    void onProtractorUpdate(PentoolVO vo);
}
