/*
 * Builds the node's single "Options" tab: a JSON editor for the request body, a combo box of
 * response types and a combo box of response mappers for the result format. The two combo boxes
 * are linked, because changing the response type refills the result-format list with only the
 * mappers that support that type. On load the widgets are filled from a private
 * LawsCreateNodeSettings instance, and on save they are copied back into it, validated and written
 * out.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawscreate;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class LawsCreateNodeDialog extends NodeDialogPane {

  /**
   * Staging copy of the settings: filled from the widgets in saveSettingsTo and read into the
   * widgets in loadSettingsFrom, so it never outlives one load or save.
   */
  private final LawsCreateNodeSettings nodeSettings = new LawsCreateNodeSettings();

  private RTextScrollPane body;

  private JComboBox<String> responseType;
  private JComboBox<ResponseMapper> resultFormat;

  LawsCreateNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out three rows in a three-column grid (label, empty spacer, stretching editor); the one
   * constraints object c is reused, so each row must reset gridx, weightx, fill and anchor before
   * adding its label.
   */
  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    /*
     * Body
     */
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton label = new LabelButton("Body:");
    panel.add(label, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label fills the middle column so the editor always lands in column 2 and lines up
    // across rows.
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The body is edited as JSON with syntax highlighting and code folding, inside a scroll pane
    // with a 400x300 preferred size.
    RSyntaxTextArea textArea = new RSyntaxTextArea();
    textArea.setCodeFoldingEnabled(true);
    textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    textArea.setAntiAliasingEnabled(true);
    body = new RTextScrollPane(textArea);
    body.setPreferredSize(new Dimension(400, 300));
    panel.add(body, c);

    /*
     * Response Type
     */
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new JLabel("Response Type:"), c);
    c.gridx++;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    responseType = new JComboBox<>(LawsCreateNodeSettings.RESPONSE_TYPE_VALUES);
    // Each change of response type refilters the result-format list through updateComponents.
    responseType.addActionListener(e -> updateComponents());
    panel.add(responseType, c);

    /*
     * Result Format
     */
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // All mappers are listed at first; the list is only narrowed once updateComponents runs.
    resultFormat = new JComboBox<>(LawsCreateNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;
    return panel;
  }

  /**
   * Empties the result-format list and re-adds, in MAPPERS order, each mapper that supports the
   * selected response type, then tries to reselect the previous mapper. A non-editable JComboBox
   * ignores a selection it does not contain, so if the old mapper is now unsupported, the first
   * re-added mapper stays selected.
   */
  private void updateComponents() {
    Object previousSelection = resultFormat.getSelectedItem();
    resultFormat.removeAllItems();
    for (var mapper : LawsCreateNodeSettings.MAPPERS) {
      if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
        resultFormat.addItem(mapper);
      }
    }
    resultFormat.setSelectedItem(previousSelection);
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.body(body.getTextArea().getText());
    nodeSettings.responseType((String) responseType.getSelectedItem());
    // Only the mapper's identifier string is stored, not the mapper object.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    // The response type is set before the result format so that the mapper list matches it; the
    // final updateComponents call then filters the list while keeping the loaded mapper if it is
    // supported.
    body.getTextArea().setText(nodeSettings.body());
    responseType.setSelectedItem(nodeSettings.responseType());
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }
}
