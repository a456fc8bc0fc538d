/*
 * Builds the node's settings dialog: one Options tab holding a three-row grid with a query text
 * field, an optional result count and a result-format selector. Each row uses three columns: a
 * label button, a checkbox or a blank placeholder, and the input widget. Saving copies the widget
 * values into a private settings object, validates it and writes it out. Loading goes the other
 * way and then calls updateComponents so the spinner's enabled state matches the restored
 * checkbox. The settings object is the dialog's own instance, apart from the one the node model
 * holds.
 */
package com.bratavan.nodes.spoonacular.operation.autocompleteproductsearch;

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
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class AutocompleteProductSearchNodeDialog extends NodeDialogPane {

    /**
     * Holds values in transit between the widgets and NodeSettings; it is overwritten on every
     * load and save, so it keeps no state of its own.
     */
    private final AutocompleteProductSearchNodeSettings nodeSettings = new AutocompleteProductSearchNodeSettings();
    private JTextField query;
    private JSpinner number;
    private JCheckBox numberEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    AutocompleteProductSearchNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        // A 2-pixel gap on every side of each cell, added to the panel's 10-pixel outer border.
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so the text field lines up with the spinner in
        // the row that has a checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Only the input column gets weightx 1 and horizontal fill, so extra dialog width goes to
        // the widgets and not to the labels.
        query = new JTextField(30);
        panel.add(query, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var numberLabel = new LabelButton("Number:");
        panel.add(numberLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        numberEnabled = new JCheckBox();
        numberEnabled.addActionListener(e -> updateComponents());
        // setSelected does not fire the checkbox's ActionListener, so updateComponents must be
        // called here as well, or the spinner would not follow the toggle.
        numberLabel.addActionListener(e -> {
            numberEnabled.setSelected(!numberEnabled.isSelected());
            updateComponents();
        });
        panel.add(numberEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Range 1 to 25 with step 1, starting at 1, all taken from the settings constants so the
        // dialog and the settings share one range.
        number = new JSpinner(new SpinnerNumberModel(AutocompleteProductSearchNodeSettings.NUMBER_DEFAULT_VALUE, AutocompleteProductSearchNodeSettings.NUMBER_MINIMUM_VALUE, AutocompleteProductSearchNodeSettings.NUMBER_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(number, c);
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
        resultFormat = new JComboBox<>(AutocompleteProductSearchNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * The spinner keeps its value while disabled, and that value is still saved; the model only
     * leaves it out of the request.
     */
    private void updateComponents() {
        number.setEnabled(numberEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.query(query.getText());
        // The spinner's number model holds Integer values, so the Object cast unboxes to int.
        nodeSettings.number((int)number.getValue());
        nodeSettings.numberEnabled(numberEnabled.isSelected());
        // Only the mapper's identifier string is stored; the model resolves it back to a mapper
        // when it runs.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an empty query throws
        // InvalidSettingsException and the dialog keeps its previous saved settings.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        query.setText(nodeSettings.query());
        number.setValue(nodeSettings.number());
        numberEnabled.setSelected(nodeSettings.numberEnabled());
        // getResponseMapper returns an element of the shared MAPPERS array, which is the same
        // instance the combo box holds, so the selection matches by identity.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed after the programmatic setSelected above, which fires no listener.
        updateComponents();
    }
}
