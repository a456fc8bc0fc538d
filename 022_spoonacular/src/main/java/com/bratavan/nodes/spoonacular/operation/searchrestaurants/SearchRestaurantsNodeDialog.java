/*
 * Provides the options tab where the user picks the query parameters of a restaurant search
 * request and the format used to turn the response into a table. Each parameter gets one grid row
 * with a clickable label, an "enabled" checkbox and a value widget. updateComponents greys out a
 * value widget whenever its checkbox is cleared. Loading copies stored settings into the shared
 * settings object and then into the widgets. Saving goes the other way: the widgets fill the
 * settings object, which is validated and only then written out.
 */
package com.bratavan.nodes.spoonacular.operation.searchrestaurants;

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

/**
 * <code>NodeDialog</code> for the "SearchRestaurants" Node.
 */
class SearchRestaurantsNodeDialog extends NodeDialogPane {

    /**
     * Carries values between the widgets and the node settings in both directions, so
     * loadSettingsFrom and saveSettingsTo always go through it rather than reading or writing the
     * settings directly.
     */
    private final SearchRestaurantsNodeSettings nodeSettings = new SearchRestaurantsNodeSettings();

    private JTextField query;

    /**
     * Every parameter is a pair of a value widget and an enable checkbox; the model adds a
     * parameter to the request only when its enable flag is set, so a value typed into a disabled
     * field is stored but not sent.
     */
    private JCheckBox queryEnabled;

    private JTextField lat;

    private JCheckBox latEnabled;

    private JTextField lng;

    private JCheckBox lngEnabled;

    private JTextField distance;

    private JCheckBox distanceEnabled;

    private JTextField budget;

    private JCheckBox budgetEnabled;

    private JTextField cuisine;

    private JCheckBox cuisineEnabled;

    private JTextField minRating;

    private JCheckBox minRatingEnabled;

    /**
     * Unlike the other parameters, the value here is itself a checkbox, so its selection state is
     * the boolean that gets stored.
     */
    private JCheckBox isOpen;

    /**
     * Kept separate from isOpen so there are three outcomes: the parameter is left out, sent as
     * true, or sent as false.
     */
    private JCheckBox isOpenEnabled;

    private JTextField sort;

    private JCheckBox sortEnabled;

    private JTextField page;

    private JCheckBox pageEnabled;

    /**
     * Holds the available mappers; only the chosen mapper's identifier is stored, not the object.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane.
     */
    SearchRestaurantsNodeDialog() {
        // Building the panel here creates every widget up front, so the load and save methods can
        // use the fields without null checks.
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column grid: label, enable checkbox, then value widget. The same
     * constraints object is reused, so each row resets gridx to 0, moves gridy down by one and
     * sets weight, fill and anchor again for each column; a row that skipped a reset would inherit
     * the previous cell's settings.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // Two pixels of padding on every side keep neighbouring cells from touching.
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // Right-aligned so that labels of different lengths line up against the checkbox column.
        c.anchor = GridBagConstraints.EAST;
        LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        queryEnabled = new JCheckBox();
        // Refreshes the editable state as soon as the user clicks the checkbox itself.
        queryEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. updateComponents is called explicitly because
        // setSelected changes the state in code and does not fire the checkbox's action listeners.
        queryLabel.addActionListener(e -> {
            queryEnabled.setSelected(!queryEnabled.isSelected());
            updateComponents();
        });
        panel.add(queryEnabled, c);
        c.gridx++;
        // Only the value column gets horizontal weight, so any extra dialog width goes to the
        // value widgets while the labels and checkboxes keep their preferred size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        query = new JTextField(30);
        panel.add(query, c);
        // Starts the next row back in the label column, with the weight and fill used for labels.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton latLabel = new LabelButton("Lat:");
        panel.add(latLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        latEnabled = new JCheckBox();
        latEnabled.addActionListener(e -> updateComponents());
        latLabel.addActionListener(e -> {
            latEnabled.setSelected(!latEnabled.isSelected());
            updateComponents();
        });
        panel.add(latEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        lat = new JTextField(30);
        panel.add(lat, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton lngLabel = new LabelButton("Lng:");
        panel.add(lngLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        lngEnabled = new JCheckBox();
        lngEnabled.addActionListener(e -> updateComponents());
        lngLabel.addActionListener(e -> {
            lngEnabled.setSelected(!lngEnabled.isSelected());
            updateComponents();
        });
        panel.add(lngEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        lng = new JTextField(30);
        panel.add(lng, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton distanceLabel = new LabelButton("Distance:");
        panel.add(distanceLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        distanceEnabled = new JCheckBox();
        distanceEnabled.addActionListener(e -> updateComponents());
        distanceLabel.addActionListener(e -> {
            distanceEnabled.setSelected(!distanceEnabled.isSelected());
            updateComponents();
        });
        panel.add(distanceEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        distance = new JTextField(30);
        panel.add(distance, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton budgetLabel = new LabelButton("Budget:");
        panel.add(budgetLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        budgetEnabled = new JCheckBox();
        budgetEnabled.addActionListener(e -> updateComponents());
        budgetLabel.addActionListener(e -> {
            budgetEnabled.setSelected(!budgetEnabled.isSelected());
            updateComponents();
        });
        panel.add(budgetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        budget = new JTextField(30);
        panel.add(budget, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton cuisineLabel = new LabelButton("Cuisine:");
        panel.add(cuisineLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cuisineEnabled = new JCheckBox();
        cuisineEnabled.addActionListener(e -> updateComponents());
        cuisineLabel.addActionListener(e -> {
            cuisineEnabled.setSelected(!cuisineEnabled.isSelected());
            updateComponents();
        });
        panel.add(cuisineEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cuisine = new JTextField(30);
        panel.add(cuisine, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton minRatingLabel = new LabelButton("Min Rating:");
        panel.add(minRatingLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minRatingEnabled = new JCheckBox();
        minRatingEnabled.addActionListener(e -> updateComponents());
        minRatingLabel.addActionListener(e -> {
            minRatingEnabled.setSelected(!minRatingEnabled.isSelected());
            updateComponents();
        });
        panel.add(minRatingEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        minRating = new JTextField(30);
        panel.add(minRating, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton isOpenLabel = new LabelButton("Is Open:");
        panel.add(isOpenLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        isOpenEnabled = new JCheckBox();
        isOpenEnabled.addActionListener(e -> updateComponents());
        isOpenLabel.addActionListener(e -> {
            isOpenEnabled.setSelected(!isOpenEnabled.isSelected());
            updateComponents();
        });
        panel.add(isOpenEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The text "true" tells the user that a selected box sends true and a cleared one sends
        // false.
        isOpen = new JCheckBox("true");
        panel.add(isOpen, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        sortLabel.addActionListener(e -> {
            sortEnabled.setSelected(!sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        sort = new JTextField(30);
        panel.add(sort, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton pageLabel = new LabelButton("Page:");
        panel.add(pageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        pageEnabled = new JCheckBox();
        pageEnabled.addActionListener(e -> updateComponents());
        pageLabel.addActionListener(e -> {
            pageEnabled.setSelected(!pageEnabled.isSelected());
            updateComponents();
        });
        panel.add(pageEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        page = new JTextField(30);
        panel.add(page, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The result format row has no enable toggle, because the model always uses the selected
        // mapper.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label occupies the checkbox column so this row has the same three cells as the
        // others.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo offers exactly the entries of MAPPERS, and the shared renderer decides how
        // each mapper is shown.
        resultFormat = new JComboBox<>(SearchRestaurantsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Enables each value widget only when its checkbox is ticked. It is called from every checkbox
     * and label listener and at the end of loading. Text in a disabled field is kept and still
     * saved. The result format combo is never disabled.
     */
    private void updateComponents() {
        query.setEnabled(queryEnabled.isSelected());
        lat.setEnabled(latEnabled.isSelected());
        lng.setEnabled(lngEnabled.isSelected());
        distance.setEnabled(distanceEnabled.isSelected());
        budget.setEnabled(budgetEnabled.isSelected());
        cuisine.setEnabled(cuisineEnabled.isSelected());
        minRating.setEnabled(minRatingEnabled.isSelected());
        isOpen.setEnabled(isOpenEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
        page.setEnabled(pageEnabled.isSelected());
    }

    /**
     * Copies every widget into nodeSettings, including values of disabled parameters, so a
     * parameter keeps its value when it is switched off and on again.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.query(query.getText());
        nodeSettings.queryEnabled(queryEnabled.isSelected());
        nodeSettings.lat(lat.getText());
        nodeSettings.latEnabled(latEnabled.isSelected());
        nodeSettings.lng(lng.getText());
        nodeSettings.lngEnabled(lngEnabled.isSelected());
        nodeSettings.distance(distance.getText());
        nodeSettings.distanceEnabled(distanceEnabled.isSelected());
        nodeSettings.budget(budget.getText());
        nodeSettings.budgetEnabled(budgetEnabled.isSelected());
        nodeSettings.cuisine(cuisine.getText());
        nodeSettings.cuisineEnabled(cuisineEnabled.isSelected());
        nodeSettings.minRating(minRating.getText());
        nodeSettings.minRatingEnabled(minRatingEnabled.isSelected());
        nodeSettings.isOpen(isOpen.isSelected());
        nodeSettings.isOpenEnabled(isOpenEnabled.isSelected());
        nodeSettings.sort(sort.getText());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        nodeSettings.page(page.getText());
        nodeSettings.pageEnabled(pageEnabled.isSelected());
        // The selected mapper is reduced to its identifier; loadSettingsFrom turns it back into a
        // mapper through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an InvalidSettingsException stops the
        // save and leaves the passed settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Settings are loaded into nodeSettings first, and every widget is then filled from its
        // getters.
        nodeSettings.loadSettingsFrom(settings);
        query.setText(nodeSettings.query());
        queryEnabled.setSelected(nodeSettings.queryEnabled());
        lat.setText(nodeSettings.lat());
        latEnabled.setSelected(nodeSettings.latEnabled());
        lng.setText(nodeSettings.lng());
        lngEnabled.setSelected(nodeSettings.lngEnabled());
        distance.setText(nodeSettings.distance());
        distanceEnabled.setSelected(nodeSettings.distanceEnabled());
        budget.setText(nodeSettings.budget());
        budgetEnabled.setSelected(nodeSettings.budgetEnabled());
        cuisine.setText(nodeSettings.cuisine());
        cuisineEnabled.setSelected(nodeSettings.cuisineEnabled());
        minRating.setText(nodeSettings.minRating());
        minRatingEnabled.setSelected(nodeSettings.minRatingEnabled());
        isOpen.setSelected(nodeSettings.isOpen());
        isOpenEnabled.setSelected(nodeSettings.isOpenEnabled());
        sort.setText(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        page.setText(nodeSettings.page());
        pageEnabled.setSelected(nodeSettings.pageEnabled());
        // The combo changes its selection only when the returned mapper matches one of its
        // entries.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above fire no action listeners, so without it the
        // enabled state of the fields would not match the loaded checkboxes.
        updateComponents();
    }

}
