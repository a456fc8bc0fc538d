/*
 * Builds the Options tab for a node that asks for a team's event counts. The tab has text fields
 * for two path identifiers, three optional query values that each pair with a checkbox, and a
 * result-format combo box, all placed in a three-column GridBagLayout. loadSettingsFrom copies
 * stored settings into the widgets and then calls updateComponents, so each optional input's
 * enabled state matches its checkbox. saveSettingsTo copies the widgets back into a settings
 * object and validates it before writing, so a missing identifier stops the save with an
 * InvalidSettingsException.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveeventcountsforateam;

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

class RetrieveEventCountsForATeamNodeDialog extends NodeDialogPane {

    //WIDGETS
    private final RetrieveEventCountsForATeamNodeSettings nodeSettings =
            new RetrieveEventCountsForATeamNodeSettings();

    private JTextField organizationIdOrSlug;
    private JTextField teamIdOrSlug;
    /**
     * Each optional value below has a checkbox named with the suffix Enabled; unchecking it
     * disables the input but keeps its value, which is still saved.
     */
    private JComboBox<String> stat;
    private JCheckBox statEnabled;
    private JTextField since;
    private JCheckBox sinceEnabled;
    private JTextField until;
    private JCheckBox untilEnabled;
    private JComboBox<String> resolution;
    private JCheckBox resolutionEnabled;
    /**
     * Holds ResponseMapper objects rather than strings; only the chosen mapper's identifier is
     * stored in the settings.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The panel is built once here; widget values arrive later through loadSettingsFrom.
     */
    RetrieveEventCountsForATeamNodeDialog() {
        this.addTab("Options", createOptionsPanel());
    }

    @SuppressWarnings("unchecked")
    private Component createOptionsPanel() {
        // Every row uses three columns: a label anchored east at gridx 0, a checkbox or empty
        // placeholder at gridx 1, and the input at gridx 2 with weightx 1 and horizontal fill, so
        // only the inputs stretch when the dialog widens.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every add, so each row first resets gridx, weightx,
        // fill and anchor; skipping a reset would carry the previous row's stretch or alignment
        // into the next label.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton label0 = new LabelButton("Organization Id or Slug:");
        panel.add(label0, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so that required fields line up with the optional rows,
        // which keep a checkbox there.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.organizationIdOrSlug = new JTextField(30);
        panel.add(this.organizationIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton label1 = new LabelButton("Team Id or Slug:");
        panel.add(label1, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.teamIdOrSlug = new JTextField(30);
        panel.add(this.teamIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton label2 = new LabelButton("Stat:");
        panel.add(label2, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.statEnabled = new JCheckBox();
        this.statEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox by hand; setSelected fires no ActionEvent, so
        // updateComponents has to be called explicitly here.
        label2.addActionListener(e -> {
            this.statEnabled.setSelected(!this.statEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.statEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices come from STAT_VALUES, so the first entry is selected until settings are
        // loaded.
        this.stat = new JComboBox<>(RetrieveEventCountsForATeamNodeSettings.STAT_VALUES);
        panel.add(this.stat, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton label3 = new LabelButton("Since:");
        panel.add(label3, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.sinceEnabled = new JCheckBox();
        this.sinceEnabled.addActionListener(e -> updateComponents());
        label3.addActionListener(e -> {
            this.sinceEnabled.setSelected(!this.sinceEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.sinceEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.since = new JTextField(30);
        panel.add(this.since, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton label4 = new LabelButton("Until:");
        panel.add(label4, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.untilEnabled = new JCheckBox();
        this.untilEnabled.addActionListener(e -> updateComponents());
        label4.addActionListener(e -> {
            this.untilEnabled.setSelected(!this.untilEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.untilEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.until = new JTextField(30);
        panel.add(this.until, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton label5 = new LabelButton("Resolution:");
        panel.add(label5, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.resolutionEnabled = new JCheckBox();
        this.resolutionEnabled.addActionListener(e -> updateComponents());
        label5.addActionListener(e -> {
            this.resolutionEnabled.setSelected(!this.resolutionEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.resolutionEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.resolution = new JComboBox<>(RetrieveEventCountsForATeamNodeSettings.RESOLUTION_VALUES);
        panel.add(this.resolution, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // This row has no checkbox because a result format is always needed.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat = new JComboBox<>(RetrieveEventCountsForATeamNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Only switches enabled state and never clears values. It first runs in loadSettingsFrom, so
     * before that every input stays enabled, as Swing creates it.
     */
    private void updateComponents() {
        stat.setEnabled(statEnabled.isSelected());
        since.setEnabled(sinceEnabled.isSelected());
        until.setEnabled(untilEnabled.isSelected());
        resolution.setEnabled(resolutionEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        this.nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
        this.nodeSettings.teamIdOrSlug(this.teamIdOrSlug.getText());
        this.nodeSettings.stat((String) this.stat.getSelectedItem());
        this.nodeSettings.statEnabled(this.statEnabled.isSelected());
        this.nodeSettings.since(this.since.getText());
        this.nodeSettings.sinceEnabled(this.sinceEnabled.isSelected());
        this.nodeSettings.until(this.until.getText());
        this.nodeSettings.untilEnabled(this.untilEnabled.isSelected());
        this.nodeSettings.resolution((String) this.resolution.getSelectedItem());
        this.nodeSettings.resolutionEnabled(this.resolutionEnabled.isSelected());
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so invalid input throws and leaves the target settings
        // unwritten.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
        throws NotConfigurableException
    {
        // Keys missing from the stored settings fall back to the defaults in the settings class,
        // which for the identifiers is null; setText(null) simply clears the field.
        this.nodeSettings.loadSettingsFrom(settings);

        this.organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        this.teamIdOrSlug.setText(nodeSettings.teamIdOrSlug());
        // On a non-editable combo box, a value that is not among the choices leaves the current
        // selection unchanged.
        this.stat.setSelectedItem(nodeSettings.stat());
        this.statEnabled.setSelected(nodeSettings.statEnabled());
        this.since.setText(nodeSettings.since());
        this.sinceEnabled.setSelected(nodeSettings.sinceEnabled());
        this.until.setText(nodeSettings.until());
        this.untilEnabled.setSelected(nodeSettings.untilEnabled());
        this.resolution.setSelectedItem(nodeSettings.resolution());
        this.resolutionEnabled.setSelected(nodeSettings.resolutionEnabled());
        // The stored identifier is resolved to a mapper object; if it matches no entry in MAPPERS,
        // getResponseMapper throws NoSuchElementException.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Runs after all checkboxes are set, so every input's enabled state matches its loaded
        // flag.
        this.updateComponents();
    }

}
