/*
 * Builds the node's options form, with a content-type choice and its enable checkbox, a body text
 * field and a result-format choice, and moves values between these Swing components and a
 * CreateRecipeCardNodeSettings instance. On open, loadSettingsFrom fills the settings object from
 * the stored NodeSettings, copies each value into its component, then calls updateComponents so
 * the content-type combo's enabled state matches the checkbox. On close, saveSettingsTo copies the
 * component values back, validates, and writes them out. Clicking the content-type label toggles
 * the checkbox, as clicking the checkbox itself does.
 */
package com.bratavan.nodes.spoonacular.operation.createrecipecard;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

class CreateRecipeCardNodeDialog extends NodeDialogPane {

    /**
     * Kept for the dialog's lifetime as the staging area in both directions, so key names and
     * defaults live only in the settings class.
     */
    private final CreateRecipeCardNodeSettings nodeSettings;

    private JComboBox<String> contentType;
    /**
     * Drives both the enabled state of the content-type combo here and whether the model sends a
     * Content-Type header at all.
     */
    private JCheckBox contentTypeEnabled;

    private JTextField body;
    private JComboBox<ResponseMapper> resultFormat;

    CreateRecipeCardNodeDialog() {
        nodeSettings = new CreateRecipeCardNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows on one shared GridBagConstraints: column 0 is a right-aligned label,
     * column 1 holds the checkbox or an empty placeholder, and column 2 is the input, the only
     * cell with weightx 1.0, so it takes all extra width.
     */
    private Component createOptionsPanel() {

        final JPanel optionsPanel = new JPanel(new GridBagLayout());
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        int row = 0;

        gbc.gridy = row;
        // column 0
        gbc.gridx = 0;
        // Each row resets weightx, fill and anchor because column 2 of the previous row left them
        // at 1.0, HORIZONTAL and WEST on the shared constraints.
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        final var contentTypeLabel = new LabelButton("Content Type:");
        optionsPanel.add(contentTypeLabel, gbc);
        // column 1
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        contentTypeEnabled = new JCheckBox();
        contentTypeEnabled.addActionListener(e -> updateComponents());
        // JCheckBox.setSelected does not fire action listeners, so after flipping the box the
        // handler must call updateComponents itself.
        contentTypeLabel.addActionListener(e -> {
            contentTypeEnabled.setSelected(!contentTypeEnabled.isSelected());
            updateComponents();
        });
        optionsPanel.add(contentTypeEnabled, gbc);
        // column 2
        gbc.gridx++;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        contentType = new JComboBox<>(CreateRecipeCardNodeSettings.CONTENT_TYPE_VALUES);
        optionsPanel.add(contentType, gbc);
        row++;

        // NEW ROW
        gbc.gridy = row;

        // column 0
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        final var bodyLabel = new LabelButton("Body:");
        optionsPanel.add(bodyLabel, gbc);
        // column 1
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so the text field lines up under the combo in column 2.
        optionsPanel.add(new JLabel(""), gbc);
        // column 2
        gbc.gridx++;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        body = new JTextField(30);
        optionsPanel.add(body, gbc);
        row++;

        // NEW ROW
        gbc.gridy = row;

        // column 0
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        optionsPanel.add(new LabelButton("Result Format:"), gbc);
        // column 1
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        optionsPanel.add(new JLabel(""), gbc);
        // column 2
        gbc.gridx++;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the mapper objects themselves, so the selected item can be cast back to
        // ResponseMapper when saving.
        resultFormat = new JComboBox<>(CreateRecipeCardNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        optionsPanel.add(resultFormat, gbc);

        row++;
        // NEW ROW
        gbc.gridy = row;

        return optionsPanel;
    }

    /**
     * Only the enabled state changes; the combo keeps its selection while disabled, and that value
     * is still saved.
     */
    private void updateComponents() {
        contentType.setEnabled(contentTypeEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The content type is stored even when the checkbox is off, so turning it back on later
        // restores the earlier choice.
        nodeSettings.contentType((String)contentType.getSelectedItem());
        nodeSettings.contentTypeEnabled(contentTypeEnabled.isSelected());
        nodeSettings.body(body.getText());
        // Stores the mapper's identifier string rather than the object; getResponseMapper later
        // finds the mapper again by comparing identifiers.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty result format raises
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Missing keys fall back to the settings class defaults, so the components below always
        // receive a value.
        nodeSettings.loadSettingsFrom(settings);
        contentType.setSelectedItem(nodeSettings.contentType());
        contentTypeEnabled.setSelected(nodeSettings.contentTypeEnabled());
        body.setText(nodeSettings.body());
        // Selects by mapper object; getResponseMapper throws if the stored identifier matches none
        // of the entries in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setting the checkbox above fires no action event, so the combo's enabled
        // state would otherwise stay stale.
        updateComponents();
    }
}
