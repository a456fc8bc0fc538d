/*
 * Builds the node's one-tab settings dialog, with an id spinner, a JSON editor for the request
 * body, and combo boxes for response type and result format. A private LawsUpdateNodeSettings
 * instance sits between the widgets and the stored settings. loadSettingsFrom fills it and copies
 * its values into the widgets. saveSettingsTo copies widget values back, validates them and writes
 * them out. Whenever the response type changes, the result-format list is rebuilt so it offers
 * only mappers that support that type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawsupdate;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class LawsUpdateNodeDialog extends NodeDialogPane {
  /**
   * A staging copy used only by this dialog; the node model keeps its own instance and only sees
   * values through saved settings.
   */
  private final LawsUpdateNodeSettings nodeSettings = new LawsUpdateNodeSettings();
  private JSpinner id;
  private RTextScrollPane body;
  private JComboBox<String> responseType;
  private JComboBox<ResponseMapper> resultFormat;

  LawsUpdateNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton idLabel = new LabelButton("Id:");
    panel.add(idLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label fills the middle column so every row has the same three cells and the labels
    // and editors line up.
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // ID_MINIMUM_VALUE and ID_MAXIMUM_VALUE are null, so the spinner has no lower or upper bound.
    // It steps by 1 from the default 0, and its Integer values are what saveSettingsTo unboxes
    // with the int cast.
    this.id =
      new JSpinner(new SpinnerNumberModel(LawsUpdateNodeSettings.ID_DEFAULT_VALUE, LawsUpdateNodeSettings.ID_MINIMUM_VALUE, LawsUpdateNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(this.id, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton bodyLabel = new LabelButton("Body:");
    panel.add(bodyLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    final RSyntaxTextArea textArea = new RSyntaxTextArea();
    textArea.setCodeFoldingEnabled(true);
    textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    textArea.setAntiAliasingEnabled(true);
    this.body = new RTextScrollPane(textArea);
    // This is only the starting size; the HORIZONTAL fill and weightx of 1.0 let the editor widen
    // with the dialog.
    this.body.setPreferredSize(new Dimension(400, 300));
    panel.add(this.body, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new JLabel("Response Type:"), c);

    c.gridx++;
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.responseType = new JComboBox<>(LawsUpdateNodeSettings.RESPONSE_TYPE_VALUES);
    // Any action on this combo re-runs the result-format filtering in updateComponents.
    this.responseType.addActionListener(e -> updateComponents());
    panel.add(this.responseType, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // This starts with every mapper, unfiltered, until updateComponents first runs.
    this.resultFormat = new JComboBox<>(LawsUpdateNodeSettings.MAPPERS);
    this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(this.resultFormat, c);

    c.gridy++;
    return panel;
  }

  /**
   * Removing all items clears the selection, and the first mapper added back then becomes selected
   * automatically. Restoring the remembered item only succeeds if it is still listed, because a
   * non-editable JComboBox ignores items it does not contain. For example, if the old mapper does
   * not support the new type, the first supporting mapper stays selected.
   */
  private void updateComponents() {
    final Object previousSelection = this.resultFormat.getSelectedItem();

    this.resultFormat.removeAllItems();
    for (final ResponseMapper mapper : LawsUpdateNodeSettings.MAPPERS) {
      if (mapper.supportsResponseType((String) this.responseType.getSelectedItem())) {
        this.resultFormat.addItem(mapper);
      }
    }

    this.resultFormat.setSelectedItem(previousSelection);
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    this.nodeSettings.id((int) this.id.getValue());
    this.nodeSettings.body(this.body.getTextArea().getText());
    this.nodeSettings.responseType((String) this.responseType.getSelectedItem());
    this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

    // If validation fails, the exception leaves this method before anything is written to
    // settings.
    this.nodeSettings.validateSettings();

    this.nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings,
                                  final PortObjectSpec[] specs) throws NotConfigurableException {
    this.nodeSettings.loadSettingsFrom(settings);

    this.id.setValue(this.nodeSettings.id());
    this.body.getTextArea().setText(this.nodeSettings.body());
    this.responseType.setSelectedItem(this.nodeSettings.responseType());
    // This selects the mapper instance resolved from MAPPERS. Because the combo holds those same
    // instances, the selection matches.
    this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

    // This runs after both selections are set, so the list is filtered for the loaded response
    // type and the loaded format survives if that type supports it.
    updateComponents();
  }
}
