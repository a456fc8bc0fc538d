/*
 * Builds the node's single Options tab. It holds a spinner for the recipe id, a pair of checkboxes
 * for the optional defaultCss query value, and a combo box of response mappers. The dialog keeps
 * its own settings object as a staging area. loadSettingsFrom reads the stored settings into it
 * and copies each field into a widget, while saveSettingsTo copies the widgets back, validates
 * them and writes them out. The left checkbox of the CSS row decides whether the value is sent at
 * all, and updateComponents keeps the value checkbox enabled only while that box is ticked.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipeequipmentbyid;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class VisualizeRecipeEquipmentByIDNodeDialog extends NodeDialogPane {

    /**
     * Staging copy used to convert between widgets and stored settings; its fields are replaced on
     * every load and every save.
     */
    private final VisualizeRecipeEquipmentByIDNodeSettings nodeSettings = new VisualizeRecipeEquipmentByIDNodeSettings();

    private JSpinner id;

    private JCheckBox defaultCss;

    /**
     * Decides whether the defaultCss query parameter is sent at all; the defaultCss box next to it
     * holds the value itself.
     */
    private JCheckBox defaultCssEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    VisualizeRecipeEquipmentByIDNodeDialog() {
        addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row uses three grid columns: a right-aligned label, a column for an optional enable
        // checkbox, and the value editor in the last column, which alone stretches because it has
        // weightx 1.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idLabel = new LabelButton("Id:");        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty placeholder fills the enable-checkbox column, because id has no enable switch,
        // so the spinner lands in the same column as the other editors.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum from the settings leave the spinner unbounded. It starts at
        // 0 and steps by 1, and its value is an Integer, which the int cast in saveSettingsTo
        // relies on.
        id = new JSpinner(new SpinnerNumberModel(
            VisualizeRecipeEquipmentByIDNodeSettings.ID_DEFAULT_VALUE,
            VisualizeRecipeEquipmentByIDNodeSettings.ID_MINIMUM_VALUE,
            VisualizeRecipeEquipmentByIDNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)
        ));
        panel.add(id, c);

        c.gridy++;
        c.gridx = 0;

        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton defaultCssLabel = new LabelButton("Default Css:");
        panel.add(defaultCssLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        defaultCssEnabled = new JCheckBox();
        defaultCssEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the enable box in code. setSelected fires no action event, so
        // updateComponents must be called here as well.
        defaultCssLabel.addActionListener(e -> {
            defaultCssEnabled.setSelected(!defaultCssEnabled.isSelected());
            updateComponents();
        });
        panel.add(defaultCssEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        defaultCss = new JCheckBox("true");
        panel.add(defaultCss, c);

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
        // Offers every mapper in the settings' MAPPERS array; only the selected mapper's
        // identifier string is stored.
        resultFormat = new JComboBox<>(
            VisualizeRecipeEquipmentByIDNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        this.defaultCss.setEnabled(defaultCssEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id((int) id.getValue());
        nodeSettings.defaultCss(defaultCss.isSelected());
        nodeSettings.defaultCssEnabled(defaultCssEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs after all fields are copied, so an empty result-format identifier stops
        // the save with an InvalidSettingsException before anything is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setValue(nodeSettings.id());
        defaultCss.setSelected(nodeSettings.defaultCss());
        defaultCssEnabled.setSelected(nodeSettings.defaultCssEnabled());
        // Selection matches by instance: getResponseMapper returns an element of the same MAPPERS
        // array the combo box holds, and it throws if the stored identifier matches no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // setSelected does not fire the action listener, so the value box's enabled state must be
        // refreshed by hand after loading.
        updateComponents();
    }
}
