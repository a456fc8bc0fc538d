/*
 * Builds a Swing options tab with an integer spinner for the ingredient id and a combo box of
 * response mappers, and moves their values to and from KNIME settings through a private settings
 * object. On load, stored settings are read into that object and then pushed into the widgets. On
 * save, the widgets are read back, validated and written out, so the dialog does not write
 * settings that fail validation.
 */
package com.bratavan.nodes.spoonacular.operation.getingredientsubstitutesbyid;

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

/**
 * This class defines the configuration dialog for an API access KNIME node.
 */
class GetIngredientSubstitutesByIDNodeDialog extends NodeDialogPane {

    /**
     * This is the dialog's own copy of the settings, separate from the model's copy; the two meet
     * only through the serialized KNIME settings.
     */
    private final GetIngredientSubstitutesByIDNodeSettings nodeSettings = new GetIngredientSubstitutesByIDNodeSettings();

    private JSpinner id;

    private JComboBox<ResponseMapper> resultFormat;
    /**
     * Create new settings panel.
     */
    GetIngredientSubstitutesByIDNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // Each row uses three columns: a right-aligned label, an empty spacer label, and a control
        // that takes all spare width through weightx 1 and horizontal fill.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Minimum and maximum come from the settings constants, and both are null, which
        // SpinnerNumberModel treats as no bound. The spinner therefore accepts any int, starting
        // at 0 and stepping by 1.
        id = new JSpinner(
            new SpinnerNumberModel(
                GetIngredientSubstitutesByIDNodeSettings.ID_DEFAULT_VALUE,
                GetIngredientSubstitutesByIDNodeSettings.ID_MINIMUM_VALUE,
                GetIngredientSubstitutesByIDNodeSettings.ID_MAXIMUM_VALUE,
                Integer.valueOf(1)
            )
        );
        panel.add(id, c);
        
        c.gridy++;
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
        // The combo box offers the settings' mapper array, and the renderer decides how each
        // mapper appears in the list.
        resultFormat = new JComboBox<>(GetIngredientSubstitutesByIDNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner model holds Integer values, so the cast unboxes the value. The selected
        // mapper is stored as its identifier string, not as the object.
        nodeSettings.id(((int) id.getValue()));
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an empty result format aborts the save
        // with InvalidSettingsException and nothing reaches the target settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // The combo box is set to the mapper whose identifier matches the loaded string;
        // getResponseMapper throws if no mapper matches.
        id.setValue(nodeSettings.id());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
