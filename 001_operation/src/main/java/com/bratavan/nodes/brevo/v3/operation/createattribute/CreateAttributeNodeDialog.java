/*
 * Builds the node's settings dialog: a single "Options" tab with four labeled rows for attribute
 * category, attribute name, a JSON body editor and the result format. The dialog keeps its own
 * settings holder. loadSettingsFrom fills that holder from the stored settings and then copies
 * each value into its widget. saveSettingsTo does the reverse: it copies the widgets into the
 * holder, validates, and only then writes, so invalid input raises InvalidSettingsException before
 * anything is stored.
 */
package com.bratavan.nodes.brevo.v3.operation.createattribute;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateAttributeNodeDialog extends NodeDialogPane {

  /**
   * Separate from the model's own settings instance; values pass between dialog and model only
   * through the NodeSettings objects given to the save and load methods.
   */
  private final CreateAttributeNodeSettings nodeSettings = new CreateAttributeNodeSettings();

  private JComboBox<String> attributeCategory;
  private JTextField attributeName;
  private RTextScrollPane body;
  private JComboBox<ResponseMapper> resultFormat;

  CreateAttributeNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // One constraints object is reused for every cell, so each row must reset gridx, weightx, fill
    // and anchor. Each row puts a right-aligned label in column 0, an empty spacer in column 1,
    // and the input in column 2. Column 2 is the only cell with weightx 1, so only the inputs
    // widen when the dialog grows.
    var c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    var attributeCategoryLabel = new LabelButton("Attribute Category:");
    panel.add(attributeCategoryLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // Empty spacer that keeps the inputs in column 2 for every row.
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The items are the plain category strings, so the selected item is exactly the string that
    // gets stored.
    attributeCategory = new JComboBox<>(CreateAttributeNodeSettings.ATTRIBUTE_CATEGORY_VALUES);
    panel.add(attributeCategory, c);
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    var attributeNameLabel = new LabelButton("Attribute Name:");
    panel.add(attributeNameLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    attributeName = new JTextField(30);
    panel.add(attributeName, c);
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    var bodyLabel = new LabelButton("Body:");
    panel.add(bodyLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // JSON highlighting and code folding help with editing the request body, which
    // validateSettings later checks against a schema.
    var textArea = new RSyntaxTextArea();
    textArea.setCodeFoldingEnabled(true);
    textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    textArea.setAntiAliasingEnabled(true);
    body = new RTextScrollPane(textArea);
    // The preferred height gives the body far more room than the single-line rows. weighty stays
    // 0, so the editor does not stretch vertically.
    body.setPreferredSize(new Dimension(400, 300));
    panel.add(body, c);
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
    // The items are mapper objects rather than strings, so a custom renderer is needed to display
    // them; the stored value is the mapper's identifier.
    resultFormat = new JComboBox<>(CreateAttributeNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;
    return panel;
  }

  private void updateComponents() {

  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // The category combo only holds strings, so this cast holds. A null selection is caught by
    // validateSettings as a missing category.
    nodeSettings.attributeCategory((String) attributeCategory.getSelectedItem());
    nodeSettings.attributeName(attributeName.getText());
    nodeSettings.body(body.getTextArea().getText());
    // Stores the identifier string, not the mapper itself; getResponseMapper later resolves it
    // back to one of the MAPPERS entries.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before writing, so an empty name or schema-invalid body is reported instead
    // of saved.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    // The holder is loaded first so that absent keys fall back to its defaults before the widgets
    // are filled.
    nodeSettings.loadSettingsFrom(settings);
    attributeCategory.setSelectedItem(nodeSettings.attributeCategory());
    attributeName.setText(nodeSettings.attributeName());
    body.getTextArea().setText(nodeSettings.body());
    // getResponseMapper returns an instance from the same static MAPPERS array that fills the
    // combo, so this selection matches an existing item.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }

}
