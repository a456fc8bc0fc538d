/*
 * Builds a one-tab Swing form with two text fields and a result-format combo box, and moves their
 * values to and from KNIME node settings through a private settings object. The framework calls
 * loadSettingsFrom to fill the widgets and saveSettingsTo to copy them back, validate them and
 * write them out. Both calls need the widgets to exist, and the constructor guarantees that by
 * building the panel.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanissue;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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
 * <code>NodeDialog</code> for the "RetrieveAnIssue" Node.
 * Retrieve an Issue
 *
 * This node dialog derives from {@link NodeDialogPane} and allows
 * using regular Java Swing API to create just any components.
 */
class RetrieveAnIssueNodeDialog extends NodeDialogPane {

    /**
     * Dialog-side copy of the settings, separate from the model's instance; values pass between
     * the two only through the NodeSettings objects handed to load and save.
     */
    private final RetrieveAnIssueNodeSettings nodeSettings = new RetrieveAnIssueNodeSettings();

    /**
     * Assigned in createOptionsPanel, which the constructor runs, so all three widgets are
     * non-null before any load or save.
     */
    private JTextField organizationIdOrSlug;
    private JTextField issueId;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node.
     */
    RetrieveAnIssueNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // Each row uses three columns: a right-aligned label at x 0, an empty JLabel spacer at x
        // 1, and the input at x 2. Only the input gets weightx 1 and horizontal fill, so it takes
        // up any extra width.
        c.gridy = 0; c.gridx = 0; c.weightx = 0; c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        ++c.gridx; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        // The constraints object is reused, so x, weight and fill must be reset for each new row
        // or the label would inherit the previous input's settings.
        c.gridy++; c.gridx = 0; c.weightx = 0; c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton issueIdLabel = new LabelButton("Issue Id:");
        panel.add(issueIdLabel, c);
        ++c.gridx;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        ++c.gridx; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        issueId = new JTextField(30);
        panel.add(issueId, c);
        c.gridy++; c.gridx = 0; c.weightx = 0; c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        ++c.gridx;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        ++c.gridx; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
        // Offers the mapper objects themselves, so the object returned by getResponseMapper, taken
        // from the same array, can be selected directly.
        resultFormat = new JComboBox<>(RetrieveAnIssueNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Runs at the end of each load and has an empty body, so it changes no widget state.
     */
    private void updateComponents() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.issueId(issueId.getText());
        // Only the identifier string of the chosen mapper is stored; loading maps it back to the
        // mapper object.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validating before writing makes the dialog refuse an empty organization or issue value,
        // using the message from the settings class.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        issueId.setText(nodeSettings.issueId());
        // getResponseMapper throws if the stored identifier matches no mapper, which stops the
        // form from being filled.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
