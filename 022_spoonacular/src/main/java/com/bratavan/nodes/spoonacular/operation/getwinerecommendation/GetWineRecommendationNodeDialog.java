/*
 * Builds the configuration form for the wine recommendation request and moves values between that
 * form and a settings object. createOptionsPanel lays out one grid row per parameter: Wine, Max
 * Price, Min Rating, Number and Result Format. The three optional rows have a checkbox, and
 * updateComponents enables each text field only while its checkbox is ticked. loadSettingsFrom
 * fills the widgets from the stored settings and then refreshes enablement. saveSettingsTo does
 * the reverse: it copies the widgets into the settings object, validates them, and only then
 * writes them out.
 */
package com.bratavan.nodes.spoonacular.operation.getwinerecommendation;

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

class GetWineRecommendationNodeDialog extends NodeDialogPane {

    /**
     * Scratch instance used only to convert between the widgets and NodeSettings; its defaults and
     * validation rules apply to what the dialog loads and saves.
     */
    private final GetWineRecommendationNodeSettings nodeSettings =
        new GetWineRecommendationNodeSettings();

    private JTextField wine;
    private JTextField maxPrice;
    /**
     * Each *Enabled checkbox belongs to the text field declared just before it; the model sends
     * that query parameter only when the checkbox is set.
     */
    private JCheckBox maxPriceEnabled;
    private JTextField minRating;
    private JCheckBox minRatingEnabled;
    private JTextField number;
    private JCheckBox numberEnabled;
    private JComboBox<ResponseMapper> resultFormat;
    

    GetWineRecommendationNodeDialog() {
        // All widget fields are assigned inside createOptionsPanel, so it must run before
        // loadSettingsFrom, saveSettingsTo or updateComponents touch them.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, and each cell keeps whatever the
        // previous cell set, so each block resets every property its layout depends on.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        
        {
            // Resetting is needed because the previous row's text field left weightx at 1 and fill
            // at HORIZONTAL; without it the right-aligned label would stretch.
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton wineLabel = new LabelButton("Wine:");
            panel.add(wineLabel, c);
        }
        { c.gridx += 1; c.anchor = GridBagConstraints.WEST; panel.add(new JLabel(""), c); }
        {
            c.gridx += 1;
            // Only the field column has nonzero weight, so it takes all extra width while the
            // label and checkbox columns stay at their preferred size.
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            wine = new JTextField(30);
            panel.add(wine, c);
        }

        // A new row starts back at column 0; the other constraint values still carry over and are
        // reset by the next block.
        c.gridy += 1;
        c.gridx = 0;
        
        LabelButton maxPriceLabel;
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            maxPriceLabel = new LabelButton("Max Price:");
            panel.add(maxPriceLabel, c);
        }
        {
            c.gridx += 1;
            c.anchor = GridBagConstraints.WEST;
            maxPriceEnabled = new JCheckBox();
            // Ticking the box directly fires an action event, which updates which fields are
            // editable.
            maxPriceEnabled.addActionListener(e -> updateComponents());
            // Clicking the label toggles the checkbox. setSelected does not fire an ActionEvent,
            // so updateComponents must be called here explicitly.
            maxPriceLabel.addActionListener(
                e -> {
                    maxPriceEnabled.setSelected(!maxPriceEnabled.isSelected());
                    updateComponents();
                });
            panel.add(maxPriceEnabled, c);
        }
        {
            c.gridx += 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            maxPrice = new JTextField(30);
            panel.add(maxPrice, c);
        }

        c.gridy += 1;
        c.gridx = 0;
        
        LabelButton minRatingLabel;
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            minRatingLabel = new LabelButton("Min Rating:");
            panel.add(minRatingLabel, c);
        }
        {
            // Uses the same toggle wiring as the Max Price row: both the checkbox and its label
            // keep the field's enabled state in step.
            c.gridx += 1;
            c.anchor = GridBagConstraints.WEST;
            minRatingEnabled = new JCheckBox();
            minRatingEnabled.addActionListener(e -> updateComponents());
            minRatingLabel.addActionListener(
                e -> {
                    minRatingEnabled.setSelected(!minRatingEnabled.isSelected());
                    updateComponents();
                });
            panel.add(minRatingEnabled, c);
        }
        {
            c.gridx += 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            minRating = new JTextField(30);
            panel.add(minRating, c);
        }

        c.gridy += 1;
        c.gridx = 0;
        
        LabelButton numberLabel;
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            numberLabel = new LabelButton("Number:");
            panel.add(numberLabel, c);
        }
        {
            c.gridx += 1;
            c.anchor = GridBagConstraints.WEST;
            numberEnabled = new JCheckBox();
            numberEnabled.addActionListener(e -> updateComponents());
            numberLabel.addActionListener(
                e -> {
                    numberEnabled.setSelected(!numberEnabled.isSelected());
                    updateComponents();
                });
            panel.add(numberEnabled, c);
        }
        {
            c.gridx += 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            number = new JTextField(30);
            panel.add(number, c);
        }

        c.gridy += 1;
        c.gridx = 0;
        
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            // This row has no checkbox; the empty JLabel in column 1 keeps the combo box aligned
            // in column 2 with the text fields above it.
            panel.add(new LabelButton("Result Format:"), c);
        }
        { c.gridx += 1; c.anchor = GridBagConstraints.WEST; panel.add(new JLabel(""), c); }
        {
            c.gridx += 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The items are the MAPPERS instances themselves, so loadSettingsFrom can select the
            // exact object that getResponseMapper returns.
            resultFormat = new JComboBox<>(GetWineRecommendationNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        }

        c.gridy += 1;
        return panel;
    }

    private void updateComponents() {
        // Disabling a field does not clear it; its text is still saved, and only the model's
        // enabled check keeps it out of the request.
        maxPrice.setEnabled(maxPriceEnabled.isSelected());
        minRating.setEnabled(minRatingEnabled.isSelected());
        number.setEnabled(numberEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Each text value is copied even when its checkbox is off, so the value is kept for when
        // the user ticks the box again.
        nodeSettings.wine(wine.getText());
        nodeSettings.maxPrice(maxPrice.getText());
        nodeSettings.maxPriceEnabled(maxPriceEnabled.isSelected());
        nodeSettings.minRating(minRating.getText());
        nodeSettings.minRatingEnabled(minRatingEnabled.isSelected());
        nodeSettings.number(number.getText());
        nodeSettings.numberEnabled(numberEnabled.isSelected());
        // Only the mapper's identifier string is stored; getResponseMapper turns it back into an
        // object later.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // A missing Wine value or result format throws here, before anything is written to
        // settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Keys absent from settings fall back to the defaults in the settings class, so an
        // unconfigured node opens with Number set to "10" and every checkbox cleared.
        nodeSettings.loadSettingsFrom(settings);
        wine.setText(nodeSettings.wine());
        maxPrice.setText(nodeSettings.maxPrice());
        maxPriceEnabled.setSelected(nodeSettings.maxPriceEnabled());
        minRating.setText(nodeSettings.minRating());
        minRatingEnabled.setSelected(nodeSettings.minRatingEnabled());
        number.setText(nodeSettings.number());
        numberEnabled.setSelected(nodeSettings.numberEnabled());
        // If the stored identifier matches no entry in MAPPERS, getResponseMapper throws
        // NoSuchElementException before this selection happens.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs last so the fields' enabled state matches the checkbox states just loaded.
        updateComponents();
    }

}
