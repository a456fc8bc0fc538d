/*
 * Builds the node's settings dialog: one "Options" tab with a spinner for the recipe id and a
 * combo box of response mappers, and copies values between those widgets and a private settings
 * object. loadSettingsFrom reads stored settings into that object and then pushes the id and the
 * matching mapper into the widgets. saveSettingsTo goes the other way and validates before
 * writing. The widgets are created in the constructor, so both callbacks rely on the panel already
 * existing.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipeingredientsbyid;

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
 * <code>NodeDialog</code> for the "GetRecipeIngredientsByID" Node.
 */
class GetRecipeIngredientsByIDNodeDialog extends NodeDialogPane {

    /**
     * The dialog keeps its own settings instance, separate from the model's; values pass between
     * the two only through the NodeSettings handed to the save and load callbacks.
     */
    private final GetRecipeIngredientsByIDNodeSettings nodeSettings = new GetRecipeIngredientsByIDNodeSettings();

    private JSpinner id;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    GetRecipeIngredientsByIDNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);

        // label
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, gbc);

        // spacing
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), gbc);

        // number spinner
        gbc.gridx++;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Minimum and maximum are null, which SpinnerNumberModel treats as unbounded, so any int
        // can be entered; it starts at 0 and steps by 1.
        id = new JSpinner(new SpinnerNumberModel(GetRecipeIngredientsByIDNodeSettings.ID_DEFAULT_VALUE,
                                                 GetRecipeIngredientsByIDNodeSettings.ID_MINIMUM_VALUE,
                                                 GetRecipeIngredientsByIDNodeSettings.ID_MAXIMUM_VALUE,
                                                 Integer.valueOf(1)));
        panel.add(id, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, gbc);

        // spacing
        gbc.gridx++;
        gbc.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), gbc);

        // combo box
        gbc.gridx++;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // Items are the shared MAPPERS instances, so the object returned by getResponseMapper in
        // loadSettingsFrom is found among them by setSelectedItem.
        resultFormat = new JComboBox<>(GetRecipeIngredientsByIDNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

        panel.add(resultFormat, gbc);

        gbc.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The model was built from Integer value and step, so getValue yields an Integer here.
        nodeSettings.id(((Integer) id.getValue()).intValue());
        // Only the mapper's identifier string is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validating before writing makes an empty result format raise InvalidSettingsException,
        // so the dialog's values are not applied.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        id.setValue(nodeSettings.id());
        // getResponseMapper throws NoSuchElementException if the stored identifier names no entry
        // in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
