/*
 * Builds the KNIME options dialog for the list-integrations request as one tab laid out on a
 * three-column GridBagLayout, with one row per parameter. Each optional parameter has an enable
 * checkbox in the middle column. Ticking that checkbox, or clicking the parameter's label button,
 * calls updateComponents, which greys out the input when the parameter will be left off the
 * request. loadSettingsFrom copies stored settings into the widgets and then syncs the enabled
 * states. saveSettingsTo copies the widgets back, validates them and writes them. The dialog owns
 * its own settings instance, which meets the model's only through the NodeSettings objects the
 * framework passes in.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsavailableintegrations;

import com.bratavan.nodes.sentry.v0.ArrayInput;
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

class ListAnOrganizationsAvailableIntegrationsNodeDialog
        extends NodeDialogPane {

    /**
     * Working copy used by both load and save. All eight fields are overwritten from the widgets
     * before each save, so what gets written always matches what the dialog shows.
     */
    private final ListAnOrganizationsAvailableIntegrationsNodeSettings nodeSettings = new ListAnOrganizationsAvailableIntegrationsNodeSettings();

    private JTextField organizationIdOrSlug;

    private JTextField providerKey;
    private JCheckBox providerKeyEnabled;

    private ArrayInput features;
    private JCheckBox featuresEnabled;

    private JCheckBox includeConfig;
    private JCheckBox includeConfigEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    ListAnOrganizationsAvailableIntegrationsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Column 0 holds the right-aligned label and column 1 the enable checkbox, or an empty
        // placeholder for a required field. Column 2 holds the input, which alone takes the spare
        // width through weightx 1. Every row resets gridx, weightx, fill and anchor because the
        // one constraints object is shared across all rows.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty placeholder fills the checkbox column, so the required field's input still
        // lands in column 2 and lines up with the optional rows.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var providerKeyLabel = new LabelButton("Provider Key:");
        panel.add(providerKeyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        providerKeyEnabled = new JCheckBox();
        providerKeyEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code. setSelected does not fire the checkbox's
        // action listener, so updateComponents has to be called here as well, or the input's
        // enabled state would fall out of step.
        providerKeyLabel.addActionListener(e -> {
            providerKeyEnabled.setSelected(!providerKeyEnabled.isSelected());
            updateComponents();
        });
        panel.add(providerKeyEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        providerKey = new JTextField(30);
        panel.add(providerKey, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var featuresLabel = new LabelButton("Features:");
        panel.add(featuresLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        featuresEnabled = new JCheckBox();
        featuresEnabled.addActionListener(e -> updateComponents());
        featuresLabel.addActionListener(e -> {
            featuresEnabled.setSelected(!featuresEnabled.isSelected());
            updateComponents();
        });
        panel.add(featuresEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        features = new ArrayInput();
        panel.add(features, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var includeConfigLabel = new LabelButton("Include Config:");
        panel.add(includeConfigLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        includeConfigEnabled = new JCheckBox();
        includeConfigEnabled.addActionListener(e -> updateComponents());
        includeConfigLabel.addActionListener(e -> {
            includeConfigEnabled.setSelected(!includeConfigEnabled.isSelected());
            updateComponents();
        });
        panel.add(includeConfigEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // This checkbox is the parameter value itself and is sent as true or false. The
        // includeConfigEnabled checkbox beside it only decides whether the parameter is sent at
        // all.
        includeConfig = new JCheckBox("true");
        panel.add(includeConfig, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The result format is always in effect, so its label gets no click action and its row
        // gets a placeholder instead of an enable checkbox.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo lists the mappers in MAPPERS order and holds those same instances, which lets
        // loadSettingsFrom select one by object equality. The renderer supplies each mapper's
        // display text.
        resultFormat = new JComboBox<>(ListAnOrganizationsAvailableIntegrationsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Only the three optional inputs are toggled here. The organization field and result format
     * combo are never disabled.
     */
    private void updateComponents() {

        providerKey.setEnabled(providerKeyEnabled.isSelected());
        features.setEnabled(featuresEnabled.isSelected());
        includeConfig.setEnabled(includeConfigEnabled.isSelected());

    }

    /**
     * Values of disabled inputs are saved too, so they reappear when the dialog is reopened.
     * validateSettings runs before anything is written, so an empty organization throws
     * InvalidSettingsException and leaves the settings untouched.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());

        nodeSettings.providerKey(providerKey.getText());
        nodeSettings.providerKeyEnabled(providerKeyEnabled.isSelected());

        nodeSettings.features(features.getValues());
        nodeSettings.featuresEnabled(featuresEnabled.isSelected());

        nodeSettings.includeConfig(includeConfig.isSelected());
        nodeSettings.includeConfigEnabled(includeConfigEnabled.isSelected());

        // The mapper's identifier string is stored rather than the object. The model turns it back
        // into a mapper through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Values and checkbox states are set first and updateComponents runs last, because setSelected
     * does not trigger the listeners that would otherwise enable or disable the inputs.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());

        providerKey.setText(nodeSettings.providerKey());
        providerKeyEnabled.setSelected(nodeSettings.providerKeyEnabled());

        features.setValues(nodeSettings.features());
        featuresEnabled.setSelected(nodeSettings.featuresEnabled());

        includeConfig.setSelected(nodeSettings.includeConfig());
        includeConfigEnabled.setSelected(nodeSettings.includeConfigEnabled());

        // getResponseMapper returns an element of MAPPERS, the same array the combo was built
        // from, so this selection matches an existing item.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
