/*
 * Builds the Swing options pane for the node and moves values between its widgets and a private
 * settings object. Each option takes one grid row of three columns: a clickable label, then an
 * enable checkbox or an empty placeholder, then the input widget. For the optional Full and Cursor
 * options, clicking either the label or the checkbox flips the enable box and calls
 * updateComponents, which greys out the input while the box is clear. Loading copies stored
 * settings into the widgets and then resyncs the enabled states. Saving copies the widgets back,
 * validates them and only then writes, so an invalid entry stops the save.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectserrorevents;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Dialog for List a Project’s Error Events node.
 */
class ListAProjectsErrorEventsNodeDialog extends NodeDialogPane {
  /**
   * A scratch settings object reused by every load and save. Between those calls the dialog reads
   * nothing from it, so its values are only the ones last copied in.
   */
  private final ListAProjectsErrorEventsNodeSettings nodeSettings = new ListAProjectsErrorEventsNodeSettings();

  private JTextField organizationIdOrSlug;
  private JTextField projectIdOrSlug;
  /**
   * The boolean that is sent as the full query parameter, used only while fullEnabled is ticked.
   */
  private JCheckBox full;
  /**
   * Decides whether full is added to the request URL at all, and also whether the full checkbox is
   * editable.
   */
  private JCheckBox fullEnabled;
  /**
   * The text sent as the cursor query parameter, used only while cursorEnabled is ticked.
   */
  private JTextField cursor;
  private JCheckBox cursorEnabled;
  /**
   * Lists the mappers from the settings class; the chosen one decides how the response body
   * becomes the output table.
   */
  private JComboBox<ResponseMapper> resultFormat;

  /**
   * Constructor for class ListAProjectsErrorEventsNodeDialog.
   */
  ListAProjectsErrorEventsNodeDialog() {
    final Component panel = createOptionsPanel();
    addTab("Options", panel);
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final GridBagConstraints c = new GridBagConstraints();
    // This one constraints object is mutated for every cell, so each row block resets gridx,
    // weightx, fill and anchor before adding its components.
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;//------------------------------------------------------------

    {//--- "Organization Id or Slug" label -------------------------------------------------------

      c.gridx = 0;
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final LabelButton label = new LabelButton("Organization Id or Slug:");
      panel.add(label, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      // The empty label fills the middle column, so the text field lands in the third column like
      // the rows that have an enable checkbox.
      panel.add(new JLabel(""), c);

    }


    c.gridx++;
    // Only the input column takes extra width, so labels and checkboxes keep their preferred size
    // when the dialog is widened.
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;

    organizationIdOrSlug = new JTextField(30);
    panel.add(organizationIdOrSlug, c);

    c.gridy++;//--------------------------------------------------------------

    {
      //--- "Project Id or Slug" label ------------------------------------------------------------

      c.gridx = 0;
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final LabelButton label = new LabelButton("Project Id or Slug:");
      panel.add(label, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      panel.add(new JLabel(""), c);

    }

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;

    projectIdOrSlug = new JTextField(30);
    panel.add(projectIdOrSlug, c);

    c.gridy++;//--------------------------------------------------------------

    {
      //--- "Full" label --------------------------------------------------------------------------

      c.gridx = 0;
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final LabelButton fullLabel = new LabelButton("Full:");
      panel.add(fullLabel, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      fullEnabled = new JCheckBox();
      fullEnabled.addActionListener(e -> updateComponents());
      // Clicking the label acts like clicking the checkbox. setSelected does not fire the
      // checkbox's action listeners, so updateComponents must be called here explicitly.
      fullLabel.addActionListener(e -> {
        fullEnabled.setSelected(!fullEnabled.isSelected());
        updateComponents();
      });
      panel.add(fullEnabled, c);

    }


    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;

    // The box text is fixed to "true", but the value sent is the selection state, so an unticked
    // box sends full=false while fullEnabled is set.
    full = new JCheckBox("true");
    panel.add(full, c);

    c.gridy++;//--------------------------------------------------------------

    {
      //--- "Cursor" label ------------------------------------------------------------------------

      c.gridx = 0;
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      final LabelButton cursorLabel = new LabelButton("Cursor:");
      panel.add(cursorLabel, c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      cursorEnabled = new JCheckBox();
      cursorEnabled.addActionListener(e -> updateComponents());
      cursorLabel.addActionListener(e -> {
        cursorEnabled.setSelected(!cursorEnabled.isSelected());
        updateComponents();
      });
      panel.add(cursorEnabled, c);

    }


    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;

    cursor = new JTextField(30);
    panel.add(cursor, c);

    c.gridy++;//--------------------------------------------------------------
    {
      //--- "Result Format" label -----------------------------------------------------------------

      c.gridx = 0;
      c.weightx = 0.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      panel.add(new LabelButton("Result Format:"), c);

      c.gridx++;
      c.anchor = GridBagConstraints.WEST;
      panel.add(new JLabel(""), c);

    }


    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;

    // Built from the static MAPPERS array, so loading can select the very same instance that
    // getResponseMapper returns. The first entry stays selected until settings are loaded.
    resultFormat = new JComboBox<>(ListAProjectsErrorEventsNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;//--------------------------------------------------------------

    return panel;
  }

  /**
   * Disables the inputs rather than clearing them, so a disabled field keeps its text and is still
   * saved; only the enable flags decide what is sent.
   */
  private void updateComponents() {
    full.setEnabled(fullEnabled.isSelected());
    cursor.setEnabled(cursorEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings)
      throws InvalidSettingsException {

    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
    nodeSettings.full(full.isSelected());
    nodeSettings.fullEnabled(fullEnabled.isSelected());
    nodeSettings.cursor(cursor.getText());
    nodeSettings.cursorEnabled(cursorEnabled.isSelected());
    // The cast holds because the combo holds only ResponseMapper entries. The mapper's identifier
    // string is stored, not the object itself.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Validation runs before anything is written, so an empty organization or project raises
    // InvalidSettingsException and nothing reaches settings.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings,
      PortObjectSpec[] specs)
      throws NotConfigurableException {

    nodeSettings.loadSettingsFrom(settings);

    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
    full.setSelected(nodeSettings.full());
    fullEnabled.setSelected(nodeSettings.fullEnabled());
    cursor.setText(nodeSettings.cursor());
    cursorEnabled.setSelected(nodeSettings.cursorEnabled());
    // getResponseMapper throws if the stored identifier matches no mapper, and in that case
    // updateComponents below is not reached.
    this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    // Must run after both enable flags are restored, so the inputs' enabled state matches the
    // loaded flags.
    updateComponents();
  }
}
