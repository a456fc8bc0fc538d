/*
 * Builds the node's options tab: a JSON editor for the request body and a drop-down of result
 * formats, laid out on a three-column grid. When the dialog opens, loadSettingsFrom fills a
 * private settings object and copies its body text and selected mapper into the widgets. On save,
 * the widgets are copied back into that same object, validated and written out, so the settings
 * object is the only link between the stored configuration and the visible components.
 */
package com.bratavan.nodes.brevo.v3.operation.createfolder;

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

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "CreateFolder" node.
 * 
 */
class CreateFolderNodeDialog extends NodeDialogPane {

  /**
   * Working copy of the configuration shared by loadSettingsFrom and saveSettingsTo; the widgets
   * only mirror its values.
   */
  private final CreateFolderNodeSettings nodeSettings = new CreateFolderNodeSettings();

  private RTextScrollPane body;
  private JComboBox<ResponseMapper> resultFormat;


  CreateFolderNodeDialog() {
    this.addTab("Options", this.createOptionsPanel());
  }

  private Component createOptionsPanel() {
    // the panel onto which all sections are appended
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // One constraints object is reused for every cell, so each section resets gridx, weightx, fill
    // and anchor before adding, and bumps gridy afterwards to start the next row.
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;

    // Body
    {
      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final LabelButton label = new LabelButton("Body:");
      panel.add(label, c);

      // The empty middle column keeps both rows on the same three-column layout, so their labels
      // and editors line up.
      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      panel.add(new JLabel(""), c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      // JSON highlighting and code folding help with editing the request body, which is sent
      // exactly as typed.
      final RSyntaxTextArea textArea = new RSyntaxTextArea();
      textArea.setCodeFoldingEnabled(true);
      textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
      textArea.setAntiAliasingEnabled(true);

      this.body = new RTextScrollPane(textArea);
      // The editor starts at 400 by 300 pixels; the row's horizontal fill and weight let it widen
      // with the panel.
      this.body.setPreferredSize(new Dimension(400, 300));
      panel.add(this.body, c);

      c.gridy++;
    }

    // Response Mapper
    {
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

      // Entries come straight from the shared MAPPERS array, so the list holds exactly the formats
      // that getResponseMapper can resolve by identifier.
      this.resultFormat = new JComboBox<>(CreateFolderNodeSettings.MAPPERS);
      this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
      panel.add(this.resultFormat, c);

      c.gridy++;
    }

    return panel;
  }

  private void updateComponents() {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings)
      throws InvalidSettingsException {

    this.nodeSettings.body(this.body.getTextArea().getText());
    // Only the identifier string is persisted; getResponseMapper later resolves it back against
    // MAPPERS.
    this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

    // Validation runs before anything is written, so an empty result format throws
    // InvalidSettingsException and the stored settings stay unchanged.
    this.nodeSettings.validateSettings();
    this.nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {

    this.nodeSettings.loadSettingsFrom(settings);

    this.body.getTextArea().setText(this.nodeSettings.body());
    // Selects the MAPPERS element whose identifier matches the loaded one; the combo box holds
    // those same instances, so the match is found.
    this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

    this.updateComponents();
  }

}
