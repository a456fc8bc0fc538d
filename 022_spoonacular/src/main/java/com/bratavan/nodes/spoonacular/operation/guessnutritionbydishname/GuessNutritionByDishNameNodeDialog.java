/*
 * Builds the node's settings dialog: an "Options" tab with a free-text title field and a
 * result-format combo box that lists the mappers from the settings class. The dialog keeps its own
 * settings object as a buffer between the Swing widgets and the stored node settings. Loading
 * copies stored values into that object and then into the widgets; saving runs the other way, and
 * it checks the values before anything is written.
 */
package com.bratavan.nodes.spoonacular.operation.guessnutritionbydishname;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GuessNutritionByDishNameNodeDialog extends NodeDialogPane {

    /**
     * Shared by load and save, so getResponseMapper can resolve the stored format string back into
     * the mapper object the combo box holds.
     */
    private final GuessNutritionByDishNameNodeSettings nodeSettings = new GuessNutritionByDishNameNodeSettings();

    private JTextField title;

    private JComboBox<ResponseMapper> resultFormat;

    GuessNutritionByDishNameNodeDialog() {

        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns: a right-aligned label, an empty spacer label, and the
     * input, which alone gets horizontal weight 1 so it takes any extra width.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label = new LabelButton("Title:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty label that fills the middle column, so the inputs in every row start in the same
        // column.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1D;
        c.fill = GridBagConstraints.HORIZONTAL;
        title = new JTextField(30);
        panel.add(title, c);

        // Both the weight and the fill are reset here, because the constraints object is reused
        // and still holds the previous row's values.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1D;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Filled with the same mapper objects as MAPPERS, so setSelectedItem in loadSettingsFrom
        // can match the instance that getResponseMapper returns.
        resultFormat = new JComboBox<>(GuessNutritionByDishNameNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        nodeSettings.title(title.getText());
        // Only the mapper's identifier string is stored; the mapper object itself is found again
        // from that string.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // An empty title makes validation throw InvalidSettingsException, so the save stops before
        // any value reaches the settings object passed in.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        title.setText(nodeSettings.title());
        // getResponseMapper throws if the stored identifier matches none of the MAPPERS entries.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
