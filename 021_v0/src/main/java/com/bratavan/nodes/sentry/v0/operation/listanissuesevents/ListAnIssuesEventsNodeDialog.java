/*
 * Builds the node's single "Options" tab, a grid of rows that each hold a label, an optional
 * enable checkbox and an input control, and moves values between those controls and a
 * ListAnIssuesEventsNodeSettings instance. loadSettingsFrom fills the controls from stored
 * settings and then refreshes which controls are enabled. saveSettingsTo copies the controls back,
 * validates them, and writes only if validation passes. The "Full" row is the one optional
 * parameter: its enable checkbox decides whether the value checkbox can be edited and whether the
 * model sends the query parameter.
 */
package com.bratavan.nodes.sentry.v0.operation.listanissuesevents;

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

class ListAnIssuesEventsNodeDialog extends NodeDialogPane {
    /**
     * Scratch settings object that every load and save reuses; it is separate from the node
     * model's instance, so values reach the model only through the saved NodeSettings.
     */
    private final ListAnIssuesEventsNodeSettings nodeSettings = new ListAnIssuesEventsNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField issueId;

    private JCheckBox full;

    private JCheckBox fullEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    ListAnIssuesEventsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns: column 0 holds a right-aligned label, column 1 holds
     * either an enable checkbox or an empty placeholder, and column 2 holds the value control,
     * which alone gets horizontal weight and so takes up any extra width.
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        // organizationIdOrSlug
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1, so this row's text field lines up with the Full row,
        // which puts its enable checkbox there.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        this.organizationIdOrSlug = new JTextField(30);
        panel.add(this.organizationIdOrSlug, c);

        c.gridy++;

        // issueId
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var issueIdLabel = new LabelButton("Issue Id:");
        panel.add(issueIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        this.issueId = new JTextField(30);
        panel.add(this.issueId, c);

        c.gridy++;

        // full
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var fullLabel = new LabelButton("Full:");
        panel.add(fullLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        this.fullEnabled = new JCheckBox();
        this.fullEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the enable checkbox by hand; setSelected fires no action event,
        // so updateComponents has to be called here as well.
        fullLabel.addActionListener(e -> {
            this.fullEnabled.setSelected(!this.fullEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.fullEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        this.full = new JCheckBox("true");
        panel.add(this.full, c);

        c.gridy++;

        // resultFormat
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        this.resultFormat = new JComboBox<>(ListAnIssuesEventsNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Only the enabled state changes; the value checkbox keeps its selection while disabled, so
     * the earlier choice comes back when the row is enabled again.
     */
    private void updateComponents() {
        this.full.setEnabled(this.fullEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // An empty text field yields "" rather than null; validateSettings rejects it, so saving
        // fails with a required-field message.
        this.nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
        this.nodeSettings.issueId(this.issueId.getText());
        this.nodeSettings.full(this.full.isSelected());
        this.nodeSettings.fullEnabled(this.fullEnabled.isSelected());
        // The combo box is filled from MAPPERS, so its selected item is a ResponseMapper, and only
        // that mapper's identifier is stored.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an invalid dialog leaves the stored settings
        // unchanged and the InvalidSettingsException reaches the user.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.organizationIdOrSlug.setText(this.nodeSettings.organizationIdOrSlug());
        this.issueId.setText(this.nodeSettings.issueId());
        this.full.setSelected(this.nodeSettings.full());
        this.fullEnabled.setSelected(this.nodeSettings.fullEnabled());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // entry in MAPPERS.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above fire no action event; without this call the
        // Full value checkbox would keep its previous enabled state.
        updateComponents();
    }
}
