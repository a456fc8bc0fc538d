/*
 * Builds the node's configuration dialog: one Options tab with an integer spinner for the id and a
 * combo box of response mappers, laid out as rows of label, spacer and input. When the dialog
 * opens, loadSettingsFrom reads the stored settings into the shared settings object and copies
 * them into the widgets. When it closes, saveSettingsTo copies the widget values back, validates
 * them and writes them out. The same settings object is reused for every load and save of this
 * dialog instance.
 */
package com.bratavan.nodes.spoonacular.operation.getmenuiteminformation;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetMenuItemInformationNodeDialog extends NodeDialogPane
{
    /**
     * Staging object between the widgets and the framework's NodeSettings, so loading, validation
     * and saving use the settings class's own keys and defaults.
     */
    private final GetMenuItemInformationNodeSettings nodeSettings;
    private JSpinner id;
    private JComboBox<ResponseMapper> resultFormat;

    GetMenuItemInformationNodeDialog()
    {
        nodeSettings = new GetMenuItemInformationNodeSettings();
        addTab("Options", createOptionsPanel());
    }
    private Component createOptionsPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        // Each row uses three columns: a right-aligned label at gridx 0, an empty spacer at gridx
        // 1, and the input at gridx 2. Only the input column gets weightx 1.0, so it absorbs extra
        // width; gridy is advanced at the end of each row.
        constraints.gridy = 0;
        // Id
        {
            constraints.gridx = 0;
            constraints.weightx = 0.0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            LabelButton idLabel = new LabelButton("Id:");
            panel.add(idLabel, constraints);

            constraints.gridx++;
            constraints.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), constraints);

            constraints.gridx++;
            constraints.weightx = 1.0;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            // The settings give null minimum and maximum, which SpinnerNumberModel treats as no
            // bound, so any int can be entered in steps of 1 starting from 0.
            id = new JSpinner(new SpinnerNumberModel(GetMenuItemInformationNodeSettings.ID_DEFAULT_VALUE,
                GetMenuItemInformationNodeSettings.ID_MINIMUM_VALUE,
                GetMenuItemInformationNodeSettings.ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));
            panel.add(id, constraints);

            constraints.gridy++;
        }
        // Result
        {
            constraints.gridx = 0;
            constraints.weightx = 0.0;
            constraints.anchor = GridBagConstraints.EAST;
            constraints.fill = GridBagConstraints.NONE;
            panel.add(new LabelButton("Result Format:"), constraints);

            constraints.gridx++;
            constraints.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), constraints);

            constraints.gridx++;
            constraints.weightx = 1.0;
            constraints.fill = GridBagConstraints.HORIZONTAL;

            // The combo offers every entry of MAPPERS in array order, and the renderer decides how
            // each mapper is displayed.
            resultFormat = new JComboBox<>(GetMenuItemInformationNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, constraints);

            constraints.gridy++;
        }
        return panel;
    }

    private void updateComponents()
    {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException
    {
        // The spinner's value is an Integer because its model was built from Integer values, so
        // this cast matches what it returns.
        nodeSettings.id(((Integer) id.getValue()).intValue());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty result format raises
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws
            NotConfigurableException
    {
        nodeSettings.loadSettingsFrom(settings);

        id.setValue(nodeSettings.id());
        // Selects the mapper object that getResponseMapper resolves from the stored identifier,
        // which is the same instance held in the combo's MAPPERS list.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        updateComponents();
    }
}
