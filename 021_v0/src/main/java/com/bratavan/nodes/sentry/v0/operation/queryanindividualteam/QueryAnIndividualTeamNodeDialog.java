/*
 * Builds the node's options tab with three rows, for team id, organization id or slug, and result
 * format, and moves values between those widgets and a private settings object. Loading reads the
 * stored settings into that object and then pushes each value into its widget. Saving reads the
 * widgets back into the object, validates it and only then writes it out, so a missing
 * organization id or result format stops the save with an InvalidSettingsException. The widget
 * fields are created once by createOptionsPanel in the constructor, which has to run before load
 * or save touches them.
 */
package com.bratavan.nodes.sentry.v0.operation.queryanindividualteam;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class QueryAnIndividualTeamNodeDialog extends NodeDialogPane {

    /**
     * Carries values between the widgets and the settings I/O; it is refilled on every load and
     * overwritten from the widgets on every save.
     */
    private final QueryAnIndividualTeamNodeSettings nodeSettings = new QueryAnIndividualTeamNodeSettings();

        /**
         * These three widgets are assigned in createOptionsPanel; loadSettingsFrom and
         * saveSettingsTo use them without null checks.
         */
        private JSpinner teamId;
            private JTextField organizationIdOrSlug;
            private JComboBox<ResponseMapper> resultFormat;

    QueryAnIndividualTeamNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row follows the same three-column pattern: a right-aligned label with no stretch, an
     * empty JLabel spacer, then the editor with weightx 1.0 and horizontal fill so it takes all
     * extra width. The constraints object is reused, so gridx, weightx, fill and anchor are reset
     * at the start of every row before the next gridy.
     */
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
        final LabelButton teamIdLabel = new LabelButton("Team Id:");
        panel.add(teamIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // With the settings' null minimum and maximum, SpinnerNumberModel leaves the team id
        // unbounded; it starts at 0, steps by 1 and holds Integer values.
        teamId = new JSpinner(new SpinnerNumberModel(QueryAnIndividualTeamNodeSettings.TEAM_ID_DEFAULT_VALUE, QueryAnIndividualTeamNodeSettings.TEAM_ID_MINIMUM_VALUE, QueryAnIndividualTeamNodeSettings.TEAM_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(teamId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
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
        // Lists the settings' mappers in array order, so the table-transform mapper comes first;
        // the custom renderer decides how each mapper is shown.
        resultFormat = new JComboBox<>(QueryAnIndividualTeamNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    private void updateComponents() {
                }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        // The Integer cast holds because the spinner's number model was built from Integer values.
        nodeSettings.teamId(((Integer) teamId.getValue()).intValue());
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        // The selected mapper is stored by its identifier string, and getResponseMapper in the
        // settings class turns that string back into a mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validate
        nodeSettings.validateSettings();
        // Save into the settings object
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] inSpecs) throws NotConfigurableException {
        // Missing keys fall back to the settings' defaults, so an unconfigured node shows team id
        // 0 and an empty organization field.
        nodeSettings.loadSettingsFrom(settings);
                teamId.setValue(nodeSettings.teamId());
        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // mapper, which aborts the load.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
