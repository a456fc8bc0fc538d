/*
 * Builds the Swing options tab for the food search node and moves values between its widgets and a
 * private SearchAllFoodNodeSettings instance. createOptionsPanel lays out four rows (query,
 * offset, number, result format) in a three-column grid: label, optional enable checkbox, then the
 * input. loadSettingsFrom fills the settings object from stored settings and then pushes each
 * value into a widget. saveSettingsTo reads the widgets back into that object, validates it and
 * writes it out. updateComponents ties each spinner's enabled state to its checkbox and has to run
 * after any change to a checkbox.
 */
package com.bratavan.nodes.spoonacular.operation.searchallfood;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;

class SearchAllFoodNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy used only to translate between widgets and stored settings; it also supplies
     * validation and the mapper lookup, so the dialog and the model apply the same rules.
     */
    private final SearchAllFoodNodeSettings nodeSettings = new SearchAllFoodNodeSettings();

    private javax.swing.JTextField query;
    private javax.swing.JSpinner offset;
    private javax.swing.JCheckBox offsetEnabled;
    private javax.swing.JSpinner number;
    private javax.swing.JCheckBox numberEnabled;
    private javax.swing.JComboBox<ResponseMapper> resultFormat;

    SearchAllFoodNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private java.awt.Component createOptionsPanel() {
        final var panel = new javax.swing.JPanel(new java.awt.GridBagLayout());
        panel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new java.awt.GridBagConstraints();
        c.insets = new java.awt.Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        // Label column takes no extra width and is right-aligned so labels sit next to their
        // inputs; the input column gets weightx 1.0 and takes all spare width when the dialog
        // grows.
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        var queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);

        // The query row has no enable checkbox, so an empty label fills the middle column and
        // keeps the text field in column 2, aligned with the spinners below.
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        panel.add(new javax.swing.JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        query = new javax.swing.JTextField(30);
        panel.add(query, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        var offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);

        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        offsetEnabled = new javax.swing.JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        // clicking the label toggles the checkbox
        offsetLabel.addActionListener((e) -> {
            // setSelected does not fire the checkbox's action listener, so updateComponents is
            // called here by hand to keep the spinner's enabled state in step.
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Default, minimum and maximum come from the settings constants (0, 0 and 900, step 1), so
        // the dialog cannot produce an offset outside the range the settings declare.
        offset = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(
                                          SearchAllFoodNodeSettings.OFFSET_DEFAULT_VALUE,
                                          SearchAllFoodNodeSettings.OFFSET_MINIMUM_VALUE,
                                          SearchAllFoodNodeSettings.OFFSET_MAXIMUM_VALUE,
                                          Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        var numberLabel = new LabelButton("Number:");
        panel.add(numberLabel, c);

        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        numberEnabled = new javax.swing.JCheckBox();
        numberEnabled.addActionListener(e -> updateComponents());
        // clicking the label toggles the checkbox
        numberLabel.addActionListener((e) -> {
            numberEnabled.setSelected(!numberEnabled.isSelected());
            updateComponents();
        });
        panel.add(numberEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Same pattern as offset: default 10, bounded to 1..100.
        number = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(
                                          SearchAllFoodNodeSettings.NUMBER_DEFAULT_VALUE,
                                          SearchAllFoodNodeSettings.NUMBER_MINIMUM_VALUE,
                                          SearchAllFoodNodeSettings.NUMBER_MAXIMUM_VALUE,
                                          Integer.valueOf(1)));
        panel.add(number, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        var resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        panel.add(new javax.swing.JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The combo lists the static MAPPERS array itself, so the object getResponseMapper returns
        // is one of these same instances and setSelectedItem in loadSettingsFrom finds it.
        resultFormat = new javax.swing.JComboBox<>(SearchAllFoodNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * A disabled spinner still keeps and saves its value; only the enabled flag decides whether
     * the model puts that parameter into the request.
     */
    private void updateComponents() {
        offset.setEnabled(offsetEnabled.isSelected());
        number.setEnabled(numberEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Every widget is copied into nodeSettings before validating; if validateSettings throws,
        // for example on an empty query, nothing is written to settings and the exception goes to
        // the caller.
        nodeSettings.query(query.getText());
        nodeSettings.offset(((Integer)offset.getValue()).intValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.number(((Integer)number.getValue()).intValue());
        nodeSettings.numberEnabled(numberEnabled.isSelected());
        // Stores the mapper's identifier, not the object; getResponseMapper resolves it back when
        // loading or running.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, org.knime.core.node.port.PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Loading first means absent keys fall back to the settings defaults before the values
        // reach the widgets.
        nodeSettings.loadSettingsFrom(settings);
        query.setText(nodeSettings.query());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        number.setValue(nodeSettings.number());
        numberEnabled.setSelected(nodeSettings.numberEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Must run after the checkboxes are set: setSelected fires no action listener, so without
        // this call the spinners would keep their old enabled state.
        updateComponents();
    }
}
