/*
 * Builds the node's settings dialog: one "Options" tab with a JSON editor for the request body and
 * a drop-down of response mappers for the result format. A private settings object sits between
 * the widgets and the framework. On load it is filled from the stored settings first and then
 * pushed into the widgets. On save the widget values are copied into it, validated, and only then
 * written out.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchfundingroundentities;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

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
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SearchFundingRoundEntitiesNodeDialog extends NodeDialogPane {

  /**
   * Reused for every load and save, so after a save it holds whatever the widgets showed, and
   * after a load whatever the stored settings held.
   */
  private final SearchFundingRoundEntitiesNodeSettings nodeSettings = new SearchFundingRoundEntitiesNodeSettings();
  private RTextScrollPane body;
  private JComboBox<ResponseMapper> resultFormat;


  SearchFundingRoundEntitiesNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {

    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // A single constraints object is mutated cell by cell, so any field not reset (insets, anchor)
    // carries over to the next cell. Each row is a right-aligned label, an empty spacer column,
    // and a widget column whose weightx of 1 takes all extra width.
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;

    c.gridx = 0;
    c.weightx = .0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton bodyLabel = new LabelButton("Body:");
    panel.add(bodyLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label only fills the middle column so both rows keep the same three-column grid.
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    RSyntaxTextArea textArea = new RSyntaxTextArea();
    textArea.setCodeFoldingEnabled(true);
    textArea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JSON);
    textArea.setAntiAliasingEnabled(true);
    body = new RTextScrollPane(textArea);
    // Without a preferred size the scroll pane would shrink to the editor's small default, since
    // the cell fills horizontally only.
    body.setPreferredSize(new Dimension(400, 300));
    panel.add(body, c);

    c.gridy++;

    c.gridx = 0;
    c.weightx = .0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The combo box holds the same static MAPPERS instances that getResponseMapper returns, so
    // setSelectedItem during load finds the matching entry.
    resultFormat = new JComboBox<>(SearchFundingRoundEntitiesNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  private void updateComponents() {

  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.body(body.getTextArea().getText());
    // Items are ResponseMapper objects, but only the mapper's identifier string is stored in the
    // settings.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // An InvalidSettingsException here aborts the save, for example when no result format
    // identifier is set.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {

    // Missing keys fall back to the defaults in the settings class, so a freshly created node
    // still shows the example body.
    nodeSettings.loadSettingsFrom(settings);

    body.getTextArea().setText(nodeSettings.body());
    // getResponseMapper throws if the stored identifier matches none of MAPPERS, so an unknown
    // format stops the load here.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    updateComponents();
  }
}
